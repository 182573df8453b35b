/*
 * Chooses ranked search patterns for a segmented query held in a QASResult. analysis tries a
 * one-token keyword shortcut first, then the shared MapbarSearchPatternDAT dictionary, and last
 * rule-based analysis, then orders the candidates by descending confidence. The rule path records
 * ATTENTION and DISTANCE tokens in sort, then tries from-to detection and otherwise nearby/POI
 * rules that weigh address levels from level() and penalise unknown words. Helpers share the
 * instance list patterns, which addSearchPattern appends to and deduplicate prunes in place.
 */
package com.ellaza.nlp.qas.query;

import com.ellaza.nlp.cws.unit.WordKind;
import com.ellaza.nlp.qas.QASResult;
import com.ellaza.nlp.qas.QASResultFlag;
import com.ellaza.util.tuples.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class MapbarSearchPatternAnalyzer {

    /**
     * 搜索模式排序比较器
     */
    private class MapbarSearchPatternComparator implements Comparator<MapbarSearchPattern> {
        /*
         * 比较置信度
         */
        public int compare(MapbarSearchPattern o1, MapbarSearchPattern o2) {
            // Arguments are swapped so that higher confidence sorts first.
            return Float.compare(o2.confidence, o1.confidence);
        }
    }


    //搜索DAT，静态单例
    static private MapbarSearchPatternDAT SEARCH_PATTERN_DAT = MapbarSearchPatternDAT.getInstance();


    //搜索模式
    private ArrayList<MapbarSearchPattern> patterns = new ArrayList<MapbarSearchPattern>();

    //排序下标及类型
    private ArrayList<Pair<Integer, MapbarSearchPattern.SortBy>> sort = new ArrayList<Pair<Integer, MapbarSearchPattern.SortBy>>();

    public MapbarSearchPatternAnalyzer() {

    }

    /**
     * A one-token query gets a single KEYWORD pattern at confidence 100. Rule analysis always
     * yields at least one pattern, so the sort gets an array whenever the dictionary result was
     * null or discarded. The token array must be non-empty, since both paths read a token
     * directly.
     */
    public MapbarSearchPattern[] analysis(QASResult qas) {
        MapbarSearchPattern[] patterns = null;
        //只有一个词语时直接生成关键词查询
        if (1 == qas.tokens.length) {
            patterns = new MapbarSearchPattern[]{new MapbarSearchPattern(MapbarSearchPattern.SearchType.KEYWORD, 100.0f, MapbarSearchPattern.SortBy.UNKNOWN, new MapbarSearchQuery[1])};
            // Fills the one null slot of the array above from the token's flag alone.
            patterns[0].query[0] = generateMapbarSearchQuery(qas.tokens[0].flag);
        } else {
            //先进行字典匹配
            patterns = SEARCH_PATTERN_DAT.getMapbarSearchPattern(qas);
            //全为字母数字符号时放弃字典匹配结果
            patterns = isAllAlphabetOrNumber(qas) ? null : patterns;
        }
        //字典匹配失败，进行子模式分析
        patterns = patterns == null ? getMapbarSearchPattern(qas) : patterns;
        // Arrays.sort on objects is stable, so equal confidences keep their generation order.
        Arrays.sort(patterns, 0, patterns.length, new MapbarSearchPatternComparator());
        return patterns;
    }

    /**
     * Every branch sets exactly one field to a one-element array holding 0 and leaves the rest
     * null. Type and EntityKeywordAndType set type, Tag and EntityKeywordAndTag set tags, and
     * every other flag sets name; for example, City gives name = {0}.
     */
    private MapbarSearchQuery generateMapbarSearchQuery(int flag) {
        MapbarSearchQuery query = new MapbarSearchQuery();
        query.kind = MapbarSearchQuery.QueryKind.KEYWORD;
        if (flag == QASResultFlag.Type) {
            query.type = new byte[1];
            query.type[0] = 0;
        } else if (flag == QASResultFlag.Tag) {
            query.tags = new byte[1];
            query.tags[0] = 0;
        } else if (flag == QASResultFlag.EntityKeywordAndTag) {
            query.tags = new byte[1];
            query.tags[0] = 0;
        } else if (flag == QASResultFlag.EntityKeywordAndType) {
            query.type = new byte[1];
            query.type[0] = 0;
        } else if (flag == QASResultFlag.Province) {
            query.name = new byte[1];
            query.name[0] = 0;
        } else if (flag == QASResultFlag.ProvinceShortName) {
            query.name = new byte[1];
            query.name[0] = 0;
        } else if (flag == QASResultFlag.City) {
            query.name = new byte[1];
            query.name[0] = 0;
        } else if (flag == QASResultFlag.CityShortName) {
            query.name = new byte[1];
            query.name[0] = 0;
        } else if (flag == QASResultFlag.District) {
            query.name = new byte[1];
            query.name[0] = 0;
        } else if (flag == QASResultFlag.DistrictShortName) {
            query.name = new byte[1];
            query.name[0] = 0;
        } else {
            query.name = new byte[1];
            query.name[0] = 0;
        }
        return query;
    }

    /**
     * The sort list built here lets addSearchPattern emit one pattern per sorted token in a range.
     * A from-to match returns without deduplication.
     */
    private MapbarSearchPattern[] getMapbarSearchPattern(QASResult qas) {
        //收索排序
        for (int i = 0; i < qas.tokens.length; i++) {
            if (qas.tokens[i].sort == MapbarSearchPattern.SortBy.ATTENTION || qas.tokens[i].sort == MapbarSearchPattern.SortBy.DISTANCE) {
                sort.add(new Pair<Integer, MapbarSearchPattern.SortBy>(i, qas.tokens[i].sort));
            }
        }

        //到达查询
        patterns = analysisFromTo(qas);
        if (patterns.size() > 0) {
            return patterns.toArray(new MapbarSearchPattern[patterns.size()]);
        }

        //周边或POI查询
        patterns = analysisNearbyAndPOI(qas);

        if (0 == patterns.size()) {
            //如果前面所有规则匹配失败，默认一个关键词搜索模式
            patterns.add(new MapbarSearchPattern(MapbarSearchPattern.SearchType.KEYWORD, 10.0f, MapbarSearchPattern.SortBy.UNKNOWN));
            return deduplicate(patterns).toArray(new MapbarSearchPattern[patterns.size()]);
        }
        return deduplicate(patterns).toArray(new MapbarSearchPattern[patterns.size()]);
    }

    /**
     * Walks backwards so a removal leaves lower indices valid. At the first earlier pattern with
     * the same searchType and sortBy, the earlier one takes the higher confidence and the later
     * one is dropped. For example, [NEARBY/NO 80, KEYWORD/NO 90, NEARBY/NO 95] becomes [NEARBY/NO
     * 95, KEYWORD/NO 90].
     */
    private ArrayList<MapbarSearchPattern> deduplicate(ArrayList<MapbarSearchPattern> patterns) {
        //后面重复模式删除
        for (int i = patterns.size() - 1; i >= 0; i--) {
            MapbarSearchPattern pattern = patterns.get(i);
            for (int j = i - 1; j >= 0; j--) {
                MapbarSearchPattern p = patterns.get(j);
                if (pattern.searchType == p.searchType && pattern.sortBy == p.sortBy) {
                    if (pattern.confidence >= p.confidence) {
                        patterns.get(j).confidence = pattern.confidence;
                    }
                    patterns.remove(i);
                    break;
                }
            }
        }
        return patterns;
    }

    /**
     * 到达查询
     */
    private ArrayList<MapbarSearchPattern> analysisFromTo(QASResult qas) {
        //是否存在到达词
        boolean f = false;
        //前缀
        boolean p = false;
        //后缀
        boolean h = false;
        // p is set by the first token that is neither From nor Punctuation, f by the first To
        // after it, and h by a later non-From, non-Punctuation token. For example, [A, To, B] sets
        // all three. A leading To sets p itself, so [To, B] yields nothing.
        for (int i = 0; i < qas.tokens.length; i++) {
            if ((!p && qas.tokens[i].flag != QASResultFlag.From)
                    && qas.tokens[i].flag != QASResultFlag.Punctuation) {
                //前缀
                p = true;
                continue;
            } else if (p && (!f && qas.tokens[i].flag == QASResultFlag.To)) {
                //到达词
                f = true;
                continue;
            } else if (!h && f && (qas.tokens[i].flag != QASResultFlag.From && qas.tokens[i].flag != QASResultFlag.Punctuation)) {
                h = true;
            }
        }

        if (f == true && p == true && h == true) {
            patterns.add(new MapbarSearchPattern(MapbarSearchPattern.SearchType.FROMTO, 100.0f, MapbarSearchPattern.SortBy.NO));
        }
        return patterns;
    }

    /**
     * 周边或POI查询
     */
    private ArrayList<MapbarSearchPattern> analysisNearbyAndPOI(QASResult qas) {
        //全部为符号字母
        if (isAllAlphabetOrNumber(qas)) {
            return patterns = addSearchPattern(MapbarSearchPattern.SearchType.KEYWORD, 100, 0, qas.tokens.length);
        }

        //周边词语位置及其之前的未识别词语个数
        ArrayList<Pair<Integer, Integer>> type = new ArrayList<Pair<Integer, Integer>>();
        //周边词语个数
        int t = 0;
        //未识别词语
        int u = 0;
        //实体词语个数
        int n = 0;
        //其他词语个数
        int all = 0;
        for (int i = 0; i < qas.tokens.length; i++) {

            //区域
            if (i != 0 && i != qas.tokens.length - 1 && qas.tokens[i].flag == QASResultFlag.NearBy) {
                // A NearBy word strictly inside the query ends the scan, so n counts only entity
                // words before it. A level of 0 to 2 with no such entity gives KEYWORD, otherwise
                // NEARBY, using only sort tokens after it.
                int level = level(qas, 0, i);
                //搜索类型靠近开始，为POI查询
                if (level < 3 && (n == 0 && level != -1)) {
                    patterns = addSearchPattern(MapbarSearchPattern.SearchType.KEYWORD, 100, i + 1, qas.tokens.length);
                } else {
                    patterns = addSearchPattern(MapbarSearchPattern.SearchType.NEARBY, 100, i + 1, qas.tokens.length);
                }
                return patterns;
            } else {
                // Each Space word is stored with the count of Unknown words seen so far, which
                // later splits the Unknown count between its two sides.
                if (qas.tokens[i].flag == QASResultFlag.Space) {
                    type.add(new Pair<Integer, Integer>(i, u));
                    t++;
                } else if (qas.tokens[i].flag == QASResultFlag.EntityKeyword) {
                    n++;
                    all++;
                } else if (qas.tokens[i].flag == QASResultFlag.Unknown) {
                    u++;
                    all++;
                } else if ((QASResultFlag.SpecialTag <= qas.tokens[i].flag && qas.tokens[i].flag < QASResultFlag.MaxValue)) {
                    all++;
                }
            }
        }

        //未识别词语越多，置信度惩罚越大
        float rate = (float) (100.0 * Math.log(u + 1) / Math.log(qas.tokens.length + 1));


        // rate grows with the share of Unknown words: u = 0 gives 0, u equal to the token count
        // gives 100, and 1 of 3 gives 100·ln2/ln4 = 50. So 70 - rate can fall to -30.
        if (0 == t) {
            //无周边词语，默认为POI搜索
            patterns = addSearchPattern(MapbarSearchPattern.SearchType.KEYWORD, 70.0f - rate, 0, qas.tokens.length);
        } else if (1 == t) {
            //判断左侧部分是否为地址
            Pair<Integer, Integer> pair = type.get(0); //周边关键词位置
            // pLevel covers the tokens left of the Space word and nLevel the tokens right of it.
            int pLevel = level(qas, 0, pair.one); //左地址等级
            int nLevel = level(qas, pair.one + 1, qas.tokens.length); //右地址等级
            //左右都可以构成地址
            if (pLevel >= 0 && nLevel >= 0) {
                // With addresses on both sides, level 4 beats level 3 and the left side is tried
                // first. isContext checks that the other, keyword side is not a lone one-character
                // token.
                if (pLevel >= 4 && all > 0 &&
                        isContext(pair.one + 1, qas.tokens.length - pair.one - 1, qas)) {
                    patterns = addSearchPattern(MapbarSearchPattern.SearchType.NEARBY, 90.0f - rate, pair.one + 1, qas.tokens.length);
                } else if (nLevel >= 4 && all > 0 &&
                        isContext(0, pair.one, qas)) {
                    // addSearchPattern bounds are inclusive, so this range covers sort tokens
                    // strictly left of the Space word.
                    patterns = addSearchPattern(MapbarSearchPattern.SearchType.NEARBY, 90.0f - rate, 0, pair.one - 1);
                } else if ((pLevel >= 3 && (pair.two != 0 || all > 0)) &&
                        isContext(pair.one + 1, qas.tokens.length - pair.one - 1, qas)) {
                    patterns = addSearchPattern(MapbarSearchPattern.SearchType.NEARBY, 80.0f - rate, pair.one + 1, qas.tokens.length);
                } else if ((nLevel >= 3 && (u - pair.two != 0 || all > 0)) &&
                        isContext(0, pair.one, qas)) {
                    // u holds the total, so u - pair.two counts Unknown words right of the Space
                    // word; for example, u = 3 and pair.two = 1 leaves 2.
                    patterns = addSearchPattern(MapbarSearchPattern.SearchType.NEARBY, 80.0f - rate, 0, pair.one - 1);
                } else {
                    patterns = addSearchPattern(MapbarSearchPattern.SearchType.KEYWORD, 90.0f - rate, 0, qas.tokens.length);
                }
            } else if ((nLevel >= 3 && pLevel == -1)) {
                if ((nLevel >= 3 && (u - pair.two != 0 || all > 0)) &&
                        isContext(0, pair.one, qas)) {
                    patterns = addSearchPattern(MapbarSearchPattern.SearchType.NEARBY, 80.0f - rate, 0, pair.one - 1);
                } else {
                    patterns = addSearchPattern(MapbarSearchPattern.SearchType.KEYWORD, 80.0f - rate, 0, pair.one - 1);
                }
            } else if ((pLevel >= 3 && nLevel == -1)) {
                if ((pLevel >= 3 && (pair.two != 0 || all > 0)) &&
                        isContext(pair.one + 1, qas.tokens.length - pair.one - 1, qas)) {
                    patterns = addSearchPattern(MapbarSearchPattern.SearchType.NEARBY, 90.0f - rate, pair.one + 1, qas.tokens.length);
                } else {
                    patterns = addSearchPattern(MapbarSearchPattern.SearchType.KEYWORD, 90.0f - rate, pair.one + 1, qas.tokens.length);
                }
            } else if ((pair.one == qas.tokens.length - 2 &&
                    (QASResultFlag.Brand <= qas.tokens[pair.one + 1].flag
                            && qas.tokens[pair.one + 1].flag <= QASResultFlag.EntityKeywordAndType)) &&
                    isCenter(0, pair.one, qas)) {
                //右边为关键词，默认为周边查询
                patterns = addSearchPattern(MapbarSearchPattern.SearchType.NEARBY, 80.0f - rate, pair.one + 1, qas.tokens.length);
            } else if (pair.one == 1 && (QASResultFlag.Brand <= qas.tokens[0].flag
                    && qas.tokens[0].flag <= QASResultFlag.EntityKeyword) &&
                    isCenter(2, qas.tokens.length - 2, qas)) {
                //左边为关键词，为周边查询
                patterns = addSearchPattern(MapbarSearchPattern.SearchType.NEARBY, 70.0f - rate, 0, pair.one - 1);
            } else {
                patterns = addSearchPattern(MapbarSearchPattern.SearchType.KEYWORD, 80.0f - rate, 0, qas.tokens.length);
            }
        } else {//多个周边词语
            // With several Space words, NEARBY needs a whole-query level of 4 or more, an Unknown
            // word or a sort token, and at least one word counted in all.
            int level = level(qas, 0, qas.tokens.length);
            if (level >= 4 && (u != 0 || sort.size() != 0) && (all > 0)) {
                patterns = addSearchPattern(MapbarSearchPattern.SearchType.NEARBY, 70.0f - rate, 0, qas.tokens.length);
            } else {
                patterns = addSearchPattern(MapbarSearchPattern.SearchType.KEYWORD, 70.0f - rate, 0, qas.tokens.length);
            }
        }
        return patterns;
    }


    /**
     * Appends one pattern per sort entry whose index lies in [begin, end] inclusive and returns
     * the shared list. For example, sort [(2, DISTANCE), (5, ATTENTION)] with begin 3 and end 6
     * adds one ATTENTION pattern.
     */
    private ArrayList<MapbarSearchPattern> addSearchPattern(MapbarSearchPattern.SearchType type, float rate, int begin, int end) {
        int iOriginalSize = patterns.size();
        for (int i = 0; i < sort.size(); i++) {
            Pair<Integer, MapbarSearchPattern.SortBy> pair = sort.get(i);
            if (begin <= pair.one && pair.one <= end) {
                patterns.add(new MapbarSearchPattern(type, rate, pair.two));
            }
        }

        // Comparing sizes means sort entries that all fall outside the range also get the single
        // NO pattern.
        if (iOriginalSize == patterns.size())
            patterns.add(new MapbarSearchPattern(type, rate, MapbarSearchPattern.SortBy.NO));


        return patterns;
    }


    /**
     * 分析地址级别
     *
     * @return 地址级别，-1表示无地址
     */
    private int level(QASResult qas, int begin, int end) {
        //计算地址级别
        int level = -1;
        // Scans [begin, end), where -1 remains if no address token appears. prev is the flag of
        // the last unskipped token, which the number and AddressDescriptor rules read.
        int prev = -1;
        for (int i = begin; i < end; i++) {
            //跳过部分词性
            if (!(104 == qas.tokens[i].flag || 106 == qas.tokens[i].flag ||
                    108 == qas.tokens[i].flag || 110 == qas.tokens[i].flag ||
                    112 == qas.tokens[i].flag || QASResultFlag.Sequence == qas.tokens[i].flag ||
                    QASResultFlag.Separator == qas.tokens[i].flag)) {
                if ((QASResultFlag.ProvinceShortName <= qas.tokens[i].flag && qas.tokens[i].flag <= QASResultFlag.DistrictShortName) ||
                        QASResultFlag.Nation <= qas.tokens[i].flag && qas.tokens[i].flag <= QASResultFlag.District) {
                    level = level == -1 ? 0 : level;
                } else if (qas.tokens[i].flag == QASResultFlag.Place) {//区域词性
                    // These branches keep a finer level already found.
                    level = level > 3 ? level : 5;
                } else if (qas.tokens[i].flag == QASResultFlag.Town) {//省级词性
                    level = level > 0 ? level : 1;
                } else if (qas.tokens[i].flag == QASResultFlag.Street) {//县级市词性
                    level = level > 2 ? level : 3;
                } else if (qas.tokens[i].flag == QASResultFlag.Village) {//市级词性
                    level = level > 1 ? level : 2;
                } else if (((qas.tokens[i].flag == QASResultFlag.No) ||
                        (qas.tokens[i].flag == QASResultFlag.Unknown && qas.tokens[i].wk == WordKind.NUMBER))
                        && ((prev >= QASResultFlag.Town && prev <= QASResultFlag.Street)
                        || (prev == QASResultFlag.Place) || (prev == QASResultFlag.IndustrialPark)))//地址词加道路词表示道路
                {
                    // A No word or an Unknown number after a Town to Street flag, Place or
                    // IndustrialPark raises a level of 1 or more to 5. For example, Town gives 1
                    // and a following number gives 5.
                    level = 1 <= level ? 5 : level;
                } else if ((QASResultFlag.RealEstate <= qas.tokens[i].flag && qas.tokens[i].flag <= QASResultFlag.ScenicSpot)
                        || qas.tokens[i].flag == QASResultFlag.Bridge) {
                    // Sets 6 from any level except 7, so this can also replace a higher level 5.
                    level = level != 7 ? 6 : level;
                } else if (QASResultFlag.Unit <= qas.tokens[i].flag && qas.tokens[i].flag <= QASResultFlag.Building) {
                    level = 6 == level ? 7 : level;
                } else if (qas.tokens[i].flag == QASResultFlag.AddressDescriptor) {
                    // Pulls a level of 5 or more down to 4 when prev is at least 1; for example, 7
                    // becomes 4.
                    level = 5 <= level && prev >= 1 ? 4 : level;
                }
                // Skipped flags leave prev unchanged, so they do not break a run of adjacent
                // address tokens.
                prev = qas.tokens[i].flag;
            }
        }
        return level;
    }

    /**
     * 判断句子是否全为符号及字母
     */
    private boolean isAllAlphabetOrNumber(QASResult qas) {
        // f marks a final single ')' token; the scan then returns true at the first single '('
        // token without checking the tokens after it. For example, [abc, (, X, )] is true whatever
        // X is. Space tokens are skipped, so an all-space query is also true.
        boolean f = false;
        //判断括号是否相互匹配
        if (qas.tokens[qas.tokens.length - 1].length == 1 && qas.cws.text[qas.tokens[qas.tokens.length - 1].offset] == ')') {
            f = true;
        }
        for (int i = 0; i < qas.tokens.length; i++) {
            if (qas.tokens[i].flag != QASResultFlag.Space) {

                if (f == true && qas.tokens[i].length == 1 && qas.cws.text[qas.tokens[i].offset] == '(') {
                    //括号配对
                    return true;
                }

                if ((qas.tokens[i].wk != WordKind.ALPHABET
                        && qas.tokens[i].wk != WordKind.NUMBER
                        && qas.tokens[i].wk != WordKind.PUNCTUATION)) {
                    return false;
                }

            }
        }
        return true;
    }


    /**
     * 判断句子是否中心为上下文
     */
    private boolean isContext(int offset, int length, QASResult qas) {
        // An empty range or a single one-character token is too short to be context; a final 1008
        // token is rejected too.
        if (length == 0 || length == 1 && qas.tokens[offset].length == 1) {
            // && binds tighter than ||, so an empty range returns here before tokens[offset] is
            // read.
            return false;
        } else if (qas.tokens[offset].flag == QASResultFlag.Map && offset == qas.tokens.length - 1) {
            return false;
        }
        return true;
    }

    /**
     * Only a single one-character token fails; length 0 returns true without reading
     * tokens[offset].
     */
    private boolean isCenter(int offset, int length, QASResult qas) {
        if (length == 1 && qas.tokens[offset].length == 1) {
            return false;
        }
        return true;
    }
}
