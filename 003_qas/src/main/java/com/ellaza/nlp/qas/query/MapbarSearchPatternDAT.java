/*
 * Matches a tokenized query against search patterns kept in a double-array trie that is loaded
 * once from a binary file. getInstance builds the single instance, and its constructor reads the
 * file path from the MapbarQAS resource bundle and fills the static BASE, CHECK and PATTERNS
 * tables. getMapbarSearchPattern walks the token flags through BASE and CHECK and deep-copies the
 * patterns stored at the state it reaches. It then shifts their token indexes to fit the input and
 * hands them to adjust, which may shorten the list. After loading, the tables are only read, and
 * each call works on its own copies.
 */
package com.ellaza.nlp.qas.query;

import com.ellaza.nlp.qas.QASResult;
import com.ellaza.nlp.qas.QASResultFlag;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ResourceBundle;

/**
 * MapbarSearchPattern 模式<br>
 * 用双数组Trie来实现<br>
 */
public class MapbarSearchPatternDAT {
    /**
     * These are per-state tables. A transition from state s on shifted flag f goes to BASE[s] + f
     * and is valid only when CHECK at that target equals s. PATTERNS holds the patterns that end
     * at a state, or null where none end.
     */
    private static int[] BASE = null;
    private static int[] CHECK = null;
    private static MapbarSearchPattern[][] PATTERNS = null;
    private static MapbarSearchPatternDAT instance = null;

    private MapbarSearchPatternDAT() {
        try {
            ResourceBundle rb = ResourceBundle.getBundle("MapbarQAS");
            loadMapbarSearchPatternDAT(rb.getString("RootPath") + File.separator + "MapbarQAS.Query");
        } catch (Exception e) {
            // Any load failure, such as a missing bundle key or file, leaves getInstance as an
            // unchecked exception. Because instance stays null, the next call tries loading again.
            throw new RuntimeException(e);
        }
    }

    /**
     * Synchronized so that concurrent first callers load the tables only once. Call it before
     * getMapbarSearchPattern, which reads the static tables directly.
     */
    public static synchronized MapbarSearchPatternDAT getInstance() {
        if (instance == null) {
            instance = new MapbarSearchPatternDAT();
        }
        return instance;
    }

    /**
     * 按各token的flag在双数组状态机中匹配模式，未匹配时返回null<br>
     */
    public final MapbarSearchPattern[] getMapbarSearchPattern(QASResult qas) {
        // Flags are shifted by 3 before they are used as trie codes. The first token's shifted
        // flag is itself the start state rather than a transition from a root, so qas.tokens must
        // hold at least one token.
        int state = qas.tokens[0].flag + 3;
        int prevFlag = state;
        for (int i = 1; i < qas.tokens.length; i++) {
            int flag = qas.tokens[i].flag + 3;
            // A run of consecutive tokens with shifted flag 2 costs a single transition, however
            // long the run is.
            if (prevFlag == flag && flag == 2) { // 重复的遇到都不放到状态机里面
                continue;
            }
            // A last token with shifted flag 1011 adds no transition, so the match ends at the
            // state reached by the tokens before it.
            if (i == qas.tokens.length - 1 && flag == 1011) { // 特例：最后一个token不放入状态机
                break;
            }
            int to = BASE[state] + flag;
            // If the target's CHECK entry names another state, no pattern continues along this
            // flag sequence, and the whole lookup returns null.
            if (CHECK[to] != state) {
                return null;
            } else {
                state = to;
            }
            prevFlag = flag;
        }
        if (PATTERNS[state] == null) {
            return null;
        }
        // The patterns are copied because the index fix-up below rewrites query arrays in place,
        // which would otherwise change the shared PATTERNS table for later calls.
        MapbarSearchPattern[] patterns = new MapbarSearchPattern[PATTERNS[state].length];
        for (int k = 0; k < patterns.length; k++) {
            patterns[k] = new MapbarSearchPattern(PATTERNS[state][k].searchType, PATTERNS[state][k].confidence,
                    PATTERNS[state][k].sortBy);
            patterns[k].query = new MapbarSearchQuery[PATTERNS[state][k].query.length];
            copyMapbarSearchQueryArray(PATTERNS[state][k].query, patterns[k].query);

            // Each position i where a token and its predecessor both have the Unknown flag shifts
            // every stored index at or above i up by one. Positions are visited in ascending
            // order, so later comparisons see indexes that earlier positions already shifted.
            for (int i = 1; i < qas.tokens.length; i++) {
                if (qas.tokens[i].flag == QASResultFlag.Unknown && qas.tokens[i - 1].flag == QASResultFlag.Unknown) { // 每遇到一个结束tag要给前面增加一个开始tag
                    for (int j = 0; patterns[k].query != null && j < patterns[k].query.length; j++) {
                        if (patterns[k].query[j].province != -1 && patterns[k].query[j].province >= i) {
                            patterns[k].query[j].province++;
                        }
                        if (patterns[k].query[j].city != -1 && patterns[k].query[j].city >= i) {
                            patterns[k].query[j].city++;
                        }
                        if (patterns[k].query[j].district != -1 && patterns[k].query[j].district >= i) {
                            patterns[k].query[j].district++;
                        }
                        for (int m = 0; patterns[k].query[j].street != null && m < patterns[k].query[j].street.length; m++) {
                            if (patterns[k].query[j].street[m] >= i) {
                                patterns[k].query[j].street[m]++;
                            }
                        }

                        // A name entry equal to i - 1 means token i is inserted as a separate name
                        // right after that entry, instead of a plain shift.
                        int pos = -1; // 如有一个名称要在多个名称之间加入分隔符':'号
                        for (int m = 0; patterns[k].query[j].name != null && m < patterns[k].query[j].name.length; m++) {
                            if (patterns[k].query[j].name[m] == i - 1) {
                                pos = m;
                                break;
                            }
                        }
                        // Example: name {1, 3} with i = 2 gives pos 0 and newarray {1, 2, 4}.
                        // Entries up to pos are kept, i follows pos, and each later entry is
                        // incremented without the >= i test.
                        if (pos > -1) {// 代表要在两个名称直接加入名称间分隔符
                            byte[] newarray = new byte[patterns[k].query[j].name.length + 1];
                            for (int m = 0; patterns[k].query[j].name != null && m < patterns[k].query[j].name.length; m++) {
                                if (m < pos) {
                                    newarray[m] = patterns[k].query[j].name[m];
                                } else if (m == pos) {
                                    newarray[m] = patterns[k].query[j].name[m];
                                    newarray[m + 1] = (byte) i;
                                } else {
                                    newarray[m + 1] = ++patterns[k].query[j].name[m];
                                }
                            }
                            patterns[k].query[j].name = newarray;
                        } else {// 一般加1即可
                            for (int m = 0; patterns[k].query[j].name != null && m < patterns[k].query[j].name.length; m++) {
                                if (patterns[k].query[j].name[m] >= i) {
                                    patterns[k].query[j].name[m]++;
                                }
                            }
                        }

                        for (int m = 0; patterns[k].query[j].type != null && m < patterns[k].query[j].type.length; m++) {
                            if (patterns[k].query[j].type[m] >= i) {
                                patterns[k].query[j].type[m]++;
                            }
                        }
                        for (int m = 0; patterns[k].query[j].tags != null && m < patterns[k].query[j].tags.length; m++) {
                            if (patterns[k].query[j].tags[m] >= i) {
                                patterns[k].query[j].tags[m]++;
                            }
                        }
                    }
                }
            }
        }
        return adjust(patterns, qas);
    }

    /**
     * 周边搜索限制条件过于宽泛时只返回其前面的模式<br>
     * 第一个模式即过于宽泛时返回null<br>
     */
    private MapbarSearchPattern[] adjust(MapbarSearchPattern[] patterns, QASResult qas) {
        // Patterns are scanned in order. The first one holding a NEARBY_CENTER or NEARBY_CONTEXT
        // query whose only name token has length 1 ends the list, and only the patterns before it
        // are kept. The name index has already been shifted, so it addresses qas.tokens directly.
        for (int i = 0; i < patterns.length; i++) {
            for (int j = 0; j < patterns[i].query.length; j++) {
                if (patterns[i].query[j].kind == MapbarSearchQuery.QueryKind.NEARBY_CENTER) {
                    if (patterns[i].query[j].name != null && patterns[i].query[j].name.length == 1) { // 只有一个NEARBY_CENTER
                        if (qas.tokens[patterns[i].query[j].name[0]].length == 1) { // NEARBY_CENTER最为宽泛
                            // 返回其前的模式
                            if (i == 0) {// 第一个模式即不合法
                                return null;
                            }
                            // Example: if patterns[2] meets the test, the result holds patterns 0
                            // and 1.
                            MapbarSearchPattern[] left = new MapbarSearchPattern[i];
                            System.arraycopy(patterns, 0, left, 0, i);
                            return left;
                        }
                    }
                } else if (patterns[i].query[j].kind == MapbarSearchQuery.QueryKind.NEARBY_CONTEXT) {
                    if (patterns[i].query[j].name != null && patterns[i].query[j].name.length == 1) {
                        if (qas.tokens[patterns[i].query[j].name[0]].length == 1) { // NEARBY_CONTEXT没有任何限制
                            if (i == 0) { // 第一个模式即不合法
                                return null;
                            }
                            MapbarSearchPattern[] left = new MapbarSearchPattern[i];
                            System.arraycopy(patterns, 0, left, 0, i);
                            return left;
                        }
                    }
                }
            }
        }
        return patterns;
    }

    /**
     * 复制对象时用到
     */
    private void copyMapbarSearchQueryArray(MapbarSearchQuery[] src, MapbarSearchQuery[] dest) {
        // Each index array gets a fresh array, so later edits to dest never reach src. Every array
        // in src must be non-null; the loader ensures this because getByteArray returns an empty
        // array for length 0.
        for (int j = 0; j < dest.length; j++) {
            dest[j] = new MapbarSearchQuery();
            dest[j].kind = src[j].kind;
            dest[j].province = src[j].province;
            dest[j].city = src[j].city;
            dest[j].district = src[j].district;
            dest[j].street = new byte[src[j].street.length];
            System.arraycopy(src[j].street, 0, dest[j].street, 0, dest[j].street.length);
            dest[j].name = new byte[src[j].name.length];
            System.arraycopy(src[j].name, 0, dest[j].name, 0, dest[j].name.length);
            dest[j].type = new byte[src[j].type.length];
            System.arraycopy(src[j].type, 0, dest[j].type, 0, dest[j].type.length);
            dest[j].tags = new byte[src[j].tags.length];
            System.arraycopy(src[j].tags, 0, dest[j].tags, 0, dest[j].tags.length);
        }
    }

    /**
     * 从DATA文件中导入数据生成双数组后状态机
     */
    private synchronized void loadMapbarSearchPatternDAT(String path) throws IOException {
        // The file starts with an int byte count and an int state count, followed by that many
        // bytes. ByteBuffer.wrap reads big-endian by default, the same order DataInputStream uses
        // for the header. Each state record holds BASE and CHECK as ints, then a one-byte pattern
        // count.
        DataInputStream dis = new DataInputStream(new FileInputStream(path));
        int length = dis.readInt();
        int size = dis.readInt();
        byte[] buf = new byte[length];
        dis.readFully(buf);
        ByteBuffer bb = ByteBuffer.wrap(buf);
        BASE = new int[size];
        CHECK = new int[size];
        PATTERNS = new MapbarSearchPattern[size][];
        for (int i = 0; i < size; i++) {
            BASE[i] = bb.getInt();
            CHECK[i] = bb.getInt();
            // A count of zero or less marks a state that is only passed through. PATTERNS[i] then
            // stays null, which getMapbarSearchPattern treats as no match.
            short len = bb.get();
            if (len <= 0) {
                continue; // 保存在状态机中的点，而不是模式
            } else {
                PATTERNS[i] = new MapbarSearchPattern[len];
            }
            for (int k = 0; k < len; k++) {
                // A pattern record is a search-type byte, a sort-by byte, a float confidence and a
                // query-count byte, followed by that many query records.
                PATTERNS[i][k] = new MapbarSearchPattern(null, 0.0f, null);
                PATTERNS[i][k].searchType = MapbarSearchPattern.SearchType.getSearchType(bb.get());
                PATTERNS[i][k].sortBy = MapbarSearchPattern.SortBy.getSortBy(bb.get());
                PATTERNS[i][k].confidence = bb.getFloat();
                byte queryLen = bb.get();
                PATTERNS[i][k].query = new MapbarSearchQuery[queryLen];

                for (int j = 0; j < PATTERNS[i][k].query.length; j++) {
                    PATTERNS[i][k].query[j] = new MapbarSearchQuery();
                    PATTERNS[i][k].query[j].kind = MapbarSearchQuery.QueryKind.getQueryKind(bb.get());
                    // Province, city and district are single index bytes. The four arrays follow
                    // as length-prefixed byte lists in the order street, name, tags, type; reading
                    // them in any other order assigns bytes to the wrong fields.
                    PATTERNS[i][k].query[j].province = bb.get();
                    PATTERNS[i][k].query[j].city = bb.get();
                    PATTERNS[i][k].query[j].district = bb.get();
                    PATTERNS[i][k].query[j].street = getByteArray(bb.get(), bb);
                    PATTERNS[i][k].query[j].name = getByteArray(bb.get(), bb);
                    PATTERNS[i][k].query[j].tags = getByteArray(bb.get(), bb);
                    PATTERNS[i][k].query[j].type = getByteArray(bb.get(), bb);
                }
            }
        }
        dis.close();
    }

    /**
     * Reads the next len bytes into a new array; a len of 0 gives an empty array, never null.
     */
    private byte[] getByteArray(int len, ByteBuffer bb) {
        byte[] buf = new byte[len];
        for (int i = 0; i < len; i++) {
            buf[i] = bb.get();
        }
        return buf;
    }
}
