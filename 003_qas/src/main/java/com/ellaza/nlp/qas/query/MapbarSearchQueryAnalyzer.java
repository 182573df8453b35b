/*
 * Turns one analysed query (its text, flagged tokens and matched patterns) into a list of search
 * requests, each a triplet of search type, priority and query array. generateMapbarSearchQuery
 * walks the patterns and sends each one to the keyword, nearby or from-to builder. It adds a
 * low-priority keyword request when the list has entries but none is a keyword search, and then
 * hands the list to check. The keyword and nearby builders sort tokens into seven slots (province,
 * city, district, street, name, tags, type), joining several tokens in one slot with ':', and
 * fromArrayToQuery copies the filled slots into a SearchQuery. isArea and isTagOrType use the
 * flags of neighbouring tokens to decide whether an area, tag or type token keeps its own slot or
 * falls into the name slot.
 */
package com.ellaza.nlp.qas.query;

import com.ellaza.nlp.aas.area.MapbarAreaAnalyzer;
import com.ellaza.nlp.aas.area.MapbarAreaEntity;
import com.ellaza.nlp.qas.QASResult;
import com.ellaza.nlp.qas.QASResultFlag;
import com.ellaza.nlp.qas.QASResult.SearchQuery;
import com.ellaza.nlp.qas.query.MapbarSearchPattern.Priority;
import com.ellaza.nlp.qas.query.MapbarSearchPattern.SearchType;
import com.ellaza.nlp.qas.query.MapbarSearchQuery.QueryKind;
import com.ellaza.util.common.StringUtil;
import com.ellaza.util.tuples.Pair;
import com.ellaza.util.tuples.Triplet;

import java.util.ArrayList;

/**
 * 检索解析类
 */
public class MapbarSearchQueryAnalyzer {

  /**
   * Splits the tokens of the first FROMTO pattern's query into an origin text and a destination
   * text. Returns null when patterns is null or no pattern has that search type. The token walk
   * does not depend on which pattern matched; it covers every token of qas.
   */
  public static final Pair<Pair<QueryKind, String>, Pair<QueryKind, String>> generateMapbarFromToAddress(QASResult qas) {
    for (int i = 0; qas.patterns != null && i < qas.patterns.length; i++) {
      if (qas.patterns[i].searchType == SearchType.FROMTO) {
        Pair<StringBuilder, StringBuilder> pair = new Pair<StringBuilder, StringBuilder>(new StringBuilder(), new StringBuilder());
        // Stays true until the first To token; every later non-noise token goes to the
        // destination, so a second To changes nothing. Example: tokens [From, A, To, B] give
        // origin "A" and destination "B", and tokens with no To leave the destination empty.
        boolean f = true;
        for(int j = 0; j < qas.tokens.length; j++) {
          // Noise and From tokens are dropped from both sides, and the To token itself only flips
          // the side.
          if (qas.tokens[j].flag == QASResultFlag.NoiseWord || qas.tokens[j].flag == QASResultFlag.From) {
          } else if (qas.tokens[j].flag == QASResultFlag.To) {
            f = false;
          } else {
            if (f) {
              pair.one.append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
            } else {
              pair.two.append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
            }
          }
        }
        // Text from adjacent tokens is concatenated with no separator, unlike the ':' joins used
        // by the other builders.
        Pair<QueryKind, String> fromAddress = new Pair<QueryKind, String>(QueryKind.FROMTO_FROM, pair.one.toString());
        Pair<QueryKind, String> toAddress = new Pair<QueryKind, String>(QueryKind.FROMTO_TO, pair.two.toString());
        return new Pair<Pair<QueryKind, String>, Pair<QueryKind, String>>(fromAddress, toAddress);
      }
    }
    return null;
  }

  /**
   * 将当前的<tt>QAS</tt>生成MapbarSearchQuery.
   */
  public static final ArrayList<Triplet<SearchType, Priority, SearchQuery[]>> generateMapbarSearchQuery(QASResult qas) {
    ArrayList<Triplet<SearchType, Priority, SearchQuery[]>> searchQuerys = new ArrayList<Triplet<SearchType, Priority, SearchQuery[]>>();
    for(int i = 0; qas.patterns != null && i < qas.patterns.length; i++) {
      // Priority depends only on the pattern's position, not on its type: the first pattern gets
      // HIGH and every later one MEDIUM. check may raise another entry to HIGH later.
      Priority priority = (i == 0) ? Priority.HIGH_PRIORITY : Priority.MEDIUM_PRIORITY;
      Triplet<SearchType, Priority, SearchQuery[]> triplet = null;
      // A pattern with its own query template builds its triplet itself, and a null result is
      // dropped below. Without a template, KEYWORD, NEARBY and FROMTO patterns produce a query
      // here; other search types, such as PINPOINT, are skipped.
      if (qas.patterns[i].query != null && qas.patterns[i].query.length != 0) {
        triplet = qas.patterns[i].generateMapbarSearchQuery(qas, priority);
      } else if (qas.patterns[i].searchType == SearchType.FROMTO) {
        triplet = generateMapbarSearchFromToQuery(qas, priority);
      } else if (qas.patterns[i].searchType == SearchType.KEYWORD) {
        // The keyword and nearby builders never return null, so their result is added directly and
        // skips the null check below.
        searchQuerys.add(generateMapbarSearchKeywordQuery(qas, priority));
        continue;
      } else if (qas.patterns[i].searchType == SearchType.NEARBY) {
        searchQuerys.add(generateMapbarSearchNearByQuery(qas, priority));
        continue;
      } else {
        continue;
      }
      if (triplet != null) {
        searchQuerys.add(triplet);
      }
    }
    // f1 records whether any entry is a KEYWORD search. f2 stays true only when the list is empty.
    boolean f1 = false;
    boolean f2 = true;
    for (Triplet<SearchType, Priority, SearchQuery[]> t : searchQuerys) {
      if (t.one == SearchType.KEYWORD) {
        f1 = true;
      }
      f2 = false;
    }
    // A low-priority keyword request is appended only when the list is non-empty and has no
    // keyword entry. Example: patterns [NEARBY] give [NEARBY(HIGH)], f1 false and f2 false, so
    // KEYWORD(LOW) is added. No usable pattern leaves the list empty and adds nothing.
    if (f1 || f2) {
    } else {
      searchQuerys.add(generateMapbarSearchKeywordQuery(qas, Priority.LOW_PRIORITY));
    }
    return check(searchQuerys);
  }

  /**
   * Prunes the list in place and returns the same list. A NEARBY entry is removed when its center
   * query has neither a street nor a name, or when its context query has none of street, name,
   * tags or type. Province, city or district alone therefore does not keep a center. The first
   * remaining entry is then set to HIGH.
   */
  public static ArrayList<Triplet<SearchType, Priority, SearchQuery[]>> check(ArrayList<Triplet<SearchType, Priority, SearchQuery[]>> searchQuerys) {
    for (int i = 0; i < searchQuerys.size(); i++) {
      if (searchQuerys.get(i).one == SearchType.NEARBY) {
        for (SearchQuery q : searchQuerys.get(i).three) {
          if (q.queryKind == QueryKind.NEARBY_CENTER) {
            if (StringUtil.isEmpty(q.street) && StringUtil.isEmpty(q.name)) {
              // After removal, the next entry has moved into slot i, so i is stepped back to
              // examine it. The break stops reading queries of a triplet that is already gone.
              searchQuerys.remove(i);
              i--;
              break;
            }
          } else if (q.queryKind == QueryKind.NEARBY_CONTEXT) {
            if (StringUtil.isEmpty(q.street) && StringUtil.isEmpty(q.name) && StringUtil.isEmpty(q.tags) && StringUtil.isEmpty(q.type)) {
              searchQuerys.remove(i);
              i--;
              break;
            }
          }
        }
      }
    }
    if (searchQuerys.size() == 0) {
      return searchQuerys;
    }
    // Example: [NEARBY(HIGH) with an empty center, KEYWORD(LOW)] becomes [KEYWORD(HIGH)], so a
    // fallback request can end up first and high.
    searchQuerys.get(0).two = Priority.HIGH_PRIORITY;
    return searchQuerys;
  }

  /**
   * Builds the single KEYWORD query from every token except BOS, Space, From, To, NearBy,
   * Punctuation and a Map token in last position. Area tokens get an area slot only when isArea
   * accepts them, and tag or type tokens get their slot only when isTagOrType accepts them.
   * Everything else goes to the name slot.
   */
  private static Triplet<SearchType, Priority, SearchQuery[]> generateMapbarSearchKeywordQuery(
      QASResult qas, Priority priority) {
    StringBuilder[] sb = new StringBuilder[7]; // 0:省 1:市 2:区 3:街道名称 4:地名 5:标签  6:类别
    for (int j = 0; j < sb.length; j++) {
      sb[j] = new StringBuilder();
    }
    for (int j = 0; j < qas.tokens.length; j++) {
      // le is the token's end offset, exclusive, used as the range end for the cws rendering
      // below.
      int le = qas.tokens[j].offset + qas.tokens[j].length;
      if (QASResultFlag.BOS != qas.tokens[j].flag
          && QASResultFlag.Space != qas.tokens[j].flag && QASResultFlag.From != qas.tokens[j].flag
          && QASResultFlag.To != qas.tokens[j].flag && QASResultFlag.NearBy != qas.tokens[j].flag
          && QASResultFlag.Punctuation != qas.tokens[j].flag && (QASResultFlag.Map != qas.tokens[j].flag || j != qas.tokens.length - 1)) {
        if ((0 == qas.tokens[j].flag && j < qas.tokens.length && isArea(j, qas))) {
          // 不计入检索条件
        } else if (QASResultFlag.Province == qas.tokens[j].flag && j < qas.tokens.length && isArea(j, qas)) {
          // The first value in a slot is appended bare and later ones are prefixed with ':'. For
          // example, two accepted provinces give "A:B".
          if (sb[0].length() == 0) {
            sb[0].append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
          } else {
            sb[0].append(':').append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
          }
        } else if (QASResultFlag.ProvinceShortName == qas.tokens[j].flag && j < qas.tokens.length && isArea(j, qas)) {
          if (sb[0].length() == 0) {
            // Short-name tokens contribute the token's fullName rather than the text span they
            // cover.
            sb[0].append(qas.tokens[j].fullName);
          } else {
            sb[0].append(':').append(qas.tokens[j].fullName);
          }
        } else if (QASResultFlag.City == qas.tokens[j].flag && j < qas.tokens.length && isArea(j, qas)) {
          if (sb[1].length() == 0) {
            sb[1].append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
          } else {
            sb[1].append(':').append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
          }
        } else if (QASResultFlag.CityShortName == qas.tokens[j].flag && j < qas.tokens.length && isArea(j, qas)) {
          if (sb[1].length() == 0) {
            sb[1].append(qas.tokens[j].fullName);
          } else {
            sb[1].append(':').append(qas.tokens[j].fullName);
          }
        } else if (QASResultFlag.District == qas.tokens[j].flag && j < qas.tokens.length && isArea(j, qas)) {
          if (sb[2].length() == 0) {
            sb[2].append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
          } else {
            sb[2].append(':').append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
          }
        } else if (QASResultFlag.DistrictShortName == qas.tokens[j].flag && j < qas.tokens.length && isArea(j, qas)) {
          if (sb[2].length() == 0) {
            sb[2].append(qas.tokens[j].fullName);
          } else {
            sb[2].append(':').append(qas.tokens[j].fullName);
          }
        } else if (QASResultFlag.Street == qas.tokens[j].flag) { // 街道
          if (sb[3].length() == 0) {
            // Street and name slots take the cws rendering of [offset, le) without punctuation,
            // with ':' as its separator, rather than the raw text span.
            sb[3].append(qas.cws.toStringWithoutPunctuationForSearcher(':', qas.tokens[j].offset, le));
          } else {
            sb[3].append(':').append(qas.cws.toStringWithoutPunctuationForSearcher(':', qas.tokens[j].offset, le));
          }
        } else if ((QASResultFlag.Tag == qas.tokens[j].flag || QASResultFlag.EntityKeywordAndTag == qas.tokens[j].flag) && isTagOrType(j, qas)) {// 标签
          // The standardized tag is used when getStandardizationTags returns one; otherwise the
          // raw token text is used.
          String s = qas.getStandardizationTags(j);
          if (sb[5].length() == 0) {
            if (s != null) {
              sb[5].append(s);
            } else {
              sb[5].append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
            }
          } else {
            if (s != null) {
              sb[5].append(':').append(s);
            } else {
              sb[5].append(':').append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
            }
          }
        } else if ((QASResultFlag.Type == qas.tokens[j].flag || QASResultFlag.EntityKeywordAndType == qas.tokens[j].flag) && isTagOrType(j, qas)) {// 类别
          String s = qas.getStandardizationType(j);
          if (sb[6].length() == 0) {
            if (s != null) {
              sb[6].append(s);
            } else {
              sb[6].append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
            }
          } else {
            if (s != null) {
              sb[6].append(':').append(s);
            } else {
              sb[6].append(':').append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
            }
          }
        } else {
          // Catch-all: unlisted flags, area tokens rejected by isArea, and tags or types rejected
          // by isTagOrType all land in the name slot. Example: tokens [City, Unknown] make isArea
          // false for the city, so the city text goes to the name slot.
          if (sb[4].length() == 0) {
            sb[4].append(qas.cws.toStringWithoutPunctuationForSearcher(':', qas.tokens[j].offset, le));
          } else {
            sb[4].append(':').append(qas.cws.toStringWithoutPunctuationForSearcher(':', qas.tokens[j].offset, le));
          }
        }
      }
    }
    // Always exactly one query, even when every slot stayed empty; its fields are then all null.
    SearchQuery[] queries = new SearchQuery[1];
    queries[0] = fromArrayToQuery(sb, QueryKind.KEYWORD);
    return new Triplet<SearchType, Priority, SearchQuery[]>(SearchType.KEYWORD, priority, queries);
  }

  /**
   * Maps slot positions 0 to 6 onto province, city, district, street, name, tags and type. An
   * empty builder sets its field to null instead of an empty string. Positions beyond 6 are
   * ignored.
   */
  private static SearchQuery fromArrayToQuery(StringBuilder[] sb, QueryKind queryKind) {
    SearchQuery query = new SearchQuery();
    query.queryKind = queryKind;
    for(int j = 0; j < sb.length; j++) {
      if (sb[j] == null && sb[j].length() == 0) {
        continue;
      } else {
        if (j == 0) {
          query.province = sb[j] != null && sb[j].length() != 0 ? sb[j].toString() : null;
        } else if (j == 1) {
          query.city = sb[j] != null && sb[j].length() != 0 ? sb[j].toString() : null;
        } else if (j == 2) {
          query.district = sb[j] != null && sb[j].length() != 0 ? sb[j].toString() : null;
        } else if (j == 3) {
          query.street = sb[j] != null && sb[j].length() != 0 ? sb[j].toString() : null;
        } else if (j == 4) {
          query.name = sb[j] != null && sb[j].length() != 0 ? sb[j].toString() : null;
        } else if (j == 5) {
          query.tags = sb[j] != null && sb[j].length() != 0 ? sb[j].toString() : null;
        } else if (j == 6) {
          query.type = sb[j] != null && sb[j].length() != 0 ? sb[j].toString() : null;
        }
      }
    }
    return query;
  }

  /**
   * Splits the tokens into a center query (NEARBY_CENTER) and a context query (NEARBY_CONTEXT).
   * How the split is made depends on how many Space or NearBy separators the tokens contain. Both
   * queries are always returned, with NEARBY priority as given, and check drops the entry later if
   * either one is empty.
   */
  private static Triplet<SearchType, Priority, SearchQuery[]> generateMapbarSearchNearByQuery(
      QASResult qas, Priority priority) {
    StringBuilder[] nearbycontext = new StringBuilder[7]; // 0:省 1:市 2:区 3:街道名称 4:地名 5:标签  6:类别
    StringBuilder[] nearbycenter = new StringBuilder[7]; // 0:省 1:市 2:区 3:街道名称 4:地名 5:标签  6:类别
    for(int j = 0; j < nearbycontext.length; j++) {
      nearbycontext[j] = new StringBuilder();
      nearbycenter[j] = new StringBuilder();
    }
    // space counts Space and NearBy tokens, and index keeps the position of the last one. index is
    // meaningful only in the space == 1 branch.
    int space = 0;
    int index = 0;
    for (int j = 0; j < qas.tokens.length; j++) {
      if (qas.tokens[j].flag == QASResultFlag.Space || qas.tokens[j].flag == QASResultFlag.NearBy) {
        space++;
        index = j;
      }
    }
    if (space == 0) {
      boolean f = false;
      boolean f1 = false;
      boolean f2 = false;
      // Skips BOS and tokens flagged below Town but not negative. The first other token decides: a
      // flag in [Town, AddressDescriptor) sets f, while a negative flag or one at or above
      // AddressDescriptor clears it. No deciding token leaves f false.
      for (int j = 0; j < qas.tokens.length; j++) {
        if (qas.tokens[j].flag == QASResultFlag.BOS) {
        } else if (qas.tokens[j].flag < 0 || qas.tokens[j].flag >= QASResultFlag.AddressDescriptor) {
          f = false;
          break;
        } else if (QASResultFlag.Town <= qas.tokens[j].flag && qas.tokens[j].flag < QASResultFlag.AddressDescriptor) {
          f = true;
          break;
        }
      }
      // With f set, the leading run of tokens flagged in [0, AddressDescriptor) goes to the
      // center. From the first token outside that range onward, f1 stays true and every token,
      // that one included, goes to the context.
      if (f) {// 正序存
        for (int j = 0; j < qas.tokens.length; j++) {
          if (!f1 && qas.tokens[j].flag >= 0 && qas.tokens[j].flag < QASResultFlag.AddressDescriptor) {
            nearbycenter = generateNearByCenter(j, qas, nearbycenter);
          } else {
            f1 = true;
          }
          if (f1 && !f2) {
            nearbycontext = generateNearByContext(j, qas, nearbycontext);
          }
        }
      } else {// 逆序存
        // With f clear, it works the other way: the leading run of tokens outside [0,
        // AddressDescriptor) goes to the context. From the first token inside that range onward,
        // everything goes to the center.
        for (int j = 0; j < qas.tokens.length; j++) {
          if (!f2 && (qas.tokens[j].flag < 0 || qas.tokens[j].flag >= QASResultFlag.AddressDescriptor)) {
            nearbycontext = generateNearByContext(j, qas, nearbycontext);
          } else {
            f2 = true;
          }
          if (f2 && !f1) {
            nearbycenter = generateNearByCenter(j, qas, nearbycenter);
          }
        }
      }
      for(int j = 0; j < qas.tokens.length; j++) {
        if (f && !f1) {
          nearbycenter = generateNearByCenter(j, qas, nearbycenter);
        }
        if (!f && !f2) {
          nearbycontext = generateNearByContext(j, qas, nearbycontext);
        }
      }
      SearchQuery[] queries = new SearchQuery[2];
      queries[0] = fromArrayToQuery(nearbycenter, QueryKind.NEARBY_CENTER);
      queries[1] = fromArrayToQuery(nearbycontext, QueryKind.NEARBY_CONTEXT);
      return new Triplet<SearchType, Priority, SearchQuery[]>(SearchType.NEARBY, priority, queries);
    }
    // With exactly one separator, qas.level is computed for the tokens before it and after it. A
    // side whose value is at least 3 and larger than the other side's becomes the center, provided
    // the other side passes isContext.
    if (space == 1) {
      int l = qas.level(0, index);
      int r = qas.level(index + 1, qas.tokens.length);
      if (l >= 3 && l > r && isContext(index + 1, qas.tokens.length - index - 1, qas)) {
        for (int j = 0; j < index; j++) {
          nearbycenter = generateNearByCenter(j, qas, nearbycenter);
        }
        for (int j = index + 1; j < qas.tokens.length; j++) {
          nearbycontext = generateNearByContext(j, qas, nearbycontext);
        }
        SearchQuery[] queries = new SearchQuery[2];
        queries[0] = fromArrayToQuery(nearbycenter, QueryKind.NEARBY_CENTER);
        queries[1] = fromArrayToQuery(nearbycontext, QueryKind.NEARBY_CONTEXT);
        return new Triplet<SearchType, Priority, SearchQuery[]>(SearchType.NEARBY, priority, queries);
      } else if (r >= 3 && r > l && isContext(0, index, qas)) {
        for (int j = index + 1; j < qas.tokens.length; j++) {
          nearbycenter = generateNearByCenter(j, qas, nearbycenter);
        }
        for (int j = 0; j < index; j++) {
          nearbycontext = generateNearByContext(j, qas, nearbycontext);
        }
        SearchQuery[] queries = new SearchQuery[2];
        queries[0] = fromArrayToQuery(nearbycenter, QueryKind.NEARBY_CENTER);
        queries[1] = fromArrayToQuery(nearbycontext, QueryKind.NEARBY_CONTEXT);
        return new Triplet<SearchType, Priority, SearchQuery[]>(SearchType.NEARBY, priority, queries);
      } else if (index == qas.tokens.length - 2  && (qas.tokens[index + 1].flag == QASResultFlag.Tag || qas.tokens[index + 1].flag == QASResultFlag.Type || qas.tokens[index + 1].flag == QASResultFlag.Brand || qas.tokens[index + 1].flag == QASResultFlag.EntityKeyword || qas.tokens[index + 1].flag == QASResultFlag.SpecialTag || qas.tokens[index + 1].flag == QASResultFlag.EntityKeywordAndTag || qas.tokens[index + 1].flag == QASResultFlag.EntityKeywordAndType)) {
        for (int j = 0; j < index; j++) {
          nearbycenter = generateNearByCenter(j, qas, nearbycenter);
        }
        for (int j = index + 1; j < qas.tokens.length; j++) {
          nearbycontext = generateNearByContext(j, qas, nearbycontext);
        }
        SearchQuery[] queries = new SearchQuery[2];
        queries[0] = fromArrayToQuery(nearbycenter, QueryKind.NEARBY_CENTER);
        queries[1] = fromArrayToQuery(nearbycontext, QueryKind.NEARBY_CONTEXT);
        return new Triplet<SearchType, Priority, SearchQuery[]>(SearchType.NEARBY, priority, queries);
      }
    }
    // General split, reached with two or more separators or an unmatched single separator.
    // Tag-like flags go to the context and flags in [Unknown, AddressDescriptor) go to the center.
    // Tokens of any other flag are dropped.
    for (int j = 0; j < qas.tokens.length; j++) {
      if (qas.tokens[j].flag == QASResultFlag.Tag || qas.tokens[j].flag == QASResultFlag.Type || qas.tokens[j].flag == QASResultFlag.Brand || qas.tokens[j].flag == QASResultFlag.EntityKeyword || qas.tokens[j].flag == QASResultFlag.SpecialTag || qas.tokens[j].flag == QASResultFlag.EntityKeywordAndTag || qas.tokens[j].flag == QASResultFlag.EntityKeywordAndType) {
        nearbycontext = generateNearByContext(j, qas, nearbycontext);
      } else if (qas.tokens[j].flag >= QASResultFlag.Unknown && qas.tokens[j].flag < QASResultFlag.AddressDescriptor) {
        nearbycenter = generateNearByCenter(j, qas, nearbycenter);
      }
    }
    SearchQuery[] queries = new SearchQuery[2];
    queries[0] = fromArrayToQuery(nearbycenter, QueryKind.NEARBY_CENTER);
    queries[1] = fromArrayToQuery(nearbycontext, QueryKind.NEARBY_CONTEXT);
    return new Triplet<SearchType, Priority, SearchQuery[]>(SearchType.NEARBY, priority, queries);
  }

  /**
   * 判断[off,off+len)范围内是否有除1、2、11、12及末尾1008以外的标记,有为true
   */
  private static boolean isContext(int off, int len, QASResult qas) {
    // The range is clipped to the token count, so an empty or out-of-range span returns false.
    // Example: a side holding only a city name followed by a final Map token is not context, while
    // any other flag on that side makes it context.
    for (int i = off; i < off + len && i < qas.tokens.length; i++) {
      if (QASResultFlag.ProvinceShortName <= qas.tokens[i].flag && qas.tokens[i].flag < QASResultFlag.DistrictShortName) {
      } else if (QASResultFlag.Province <= qas.tokens[i].flag && qas.tokens[i].flag < QASResultFlag.District) {
      } else if (qas.tokens[i].flag == QASResultFlag.Map && i == qas.tokens.length - 1){
      } else {
        return true;
      }
    }
    return false;
  }

  /**
   * The FROMTO search: a FROMTO_FROM and a FROMTO_TO query named by the from and the to part of
   * generateMapbarFromToAddress, or null where that gives null.
   */
  public static Triplet<SearchType, Priority, SearchQuery[]> generateMapbarSearchFromToQuery(QASResult qas,
      Priority priority) {
    Pair<Pair<QueryKind, String>, Pair<QueryKind, String>> address = generateMapbarFromToAddress(qas);
    if (address == null) {
      return null;
    }
    // Only queryKind and name are set on the two queries; every other field keeps the SearchQuery
    // default.
    SearchQuery[] queries = new SearchQuery[2];
    queries[0] = new SearchQuery();
    queries[0].queryKind = address.one.one;
    queries[0].name = address.one.two;
    queries[1] = new SearchQuery();
    queries[1].queryKind = address.two.one;
    queries[1].name = address.two.two;
    return new Triplet<SearchType, Priority, SearchQuery[]>(SearchType.FROMTO, priority, queries);
  }


  /**
   * 将中心点的各级地名、街道和名称按类别追加到数组对应位置中.
   */
  private static StringBuilder[] generateNearByCenter(int j, QASResult qas, StringBuilder[] nearbycenter) {
    int le = qas.tokens[j].offset + qas.tokens[j].length;
    // Separator and marker tokens add nothing. The center never fills the tags or type slots: tag
    // and type tokens fall into the name slot here.
    if (QASResultFlag.BOS == qas.tokens[j].flag || QASResultFlag.Space == qas.tokens[j].flag
        || QASResultFlag.From == qas.tokens[j].flag || QASResultFlag.To == qas.tokens[j].flag
        || QASResultFlag.NearBy == qas.tokens[j].flag || QASResultFlag.Punctuation == qas.tokens[j].flag) {
    } else if (qas.tokens[j].flag == 0 && j < qas.tokens.length && isArea(j, qas)) {
      // 不计入检索条件
    } else if (QASResultFlag.Province == qas.tokens[j].flag && j < qas.tokens.length && isArea(j, qas)) {
      if (nearbycenter[0].length() == 0) {
        nearbycenter[0].append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
      } else {
        nearbycenter[0].append(':').append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
      }
    } else if (QASResultFlag.ProvinceShortName == qas.tokens[j].flag && j < qas.tokens.length && isArea(j, qas)) { // 旧省
      if (nearbycenter[0].length() == 0) {
        nearbycenter[0].append(qas.tokens[j].fullName);
      } else {
        nearbycenter[0].append(':').append(qas.tokens[j].fullName);
      }
    } else if (QASResultFlag.City == qas.tokens[j].flag && j < qas.tokens.length && isArea(j, qas)) { // 行政城市
      if (nearbycenter[1].length() == 0) {
        nearbycenter[1].append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
      } else {
        nearbycenter[1].append(':').append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
      }
    } else if (QASResultFlag.CityShortName == qas.tokens[j].flag && j < qas.tokens.length && isArea(j, qas)) { // 旧市
      if (nearbycenter[1].length() == 0) {
        nearbycenter[1].append(qas.tokens[j].fullName);
      } else {
        nearbycenter[1].append(':').append(qas.tokens[j].fullName);
      }
    } else if (QASResultFlag.District == qas.tokens[j].flag && j < qas.tokens.length && isArea(j, qas)) { // 县、县级市
      if (nearbycenter[2].length() == 0) {
        nearbycenter[2].append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
      } else {
        nearbycenter[2].append(':').append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
      }
    } else if (QASResultFlag.DistrictShortName == qas.tokens[j].flag && j < qas.tokens.length && isArea(j, qas)) { // 旧县
      if (nearbycenter[2].length() == 0) {
        nearbycenter[2].append(qas.tokens[j].fullName);
      } else {
        nearbycenter[2].append(':').append(qas.tokens[j].fullName);
      }
    } else if (QASResultFlag.Street == qas.tokens[j].flag) {
      if (nearbycenter[3].length() == 0) {
        nearbycenter[3].append(qas.cws.toStringWithoutPunctuationForSearcher(':', qas.tokens[j].offset, le));
      } else {
        nearbycenter[3].append(':').append(qas.cws.toStringWithoutPunctuationForSearcher(':', qas.tokens[j].offset, le));
      }
    } else {
      if (nearbycenter[4].length() == 0) {
        nearbycenter[4].append(qas.cws.toStringWithoutPunctuationForSearcher(':', qas.tokens[j].offset, le));
      } else {
        nearbycenter[4].append(':').append(qas.cws.toStringWithoutPunctuationForSearcher(':', qas.tokens[j].offset, le));
      }
    }
    // The array passed in is filled in place and returned, so a caller's reassignment keeps the
    // same builders.
    return nearbycenter;
  }

  /**
   * 将周边检索内容的标签、类别、地名和名称按类别追加到数组对应位置中.
   */
  private static StringBuilder[] generateNearByContext(int j, QASResult qas, StringBuilder[] nearbycontext) {
    int le = qas.tokens[j].offset + qas.tokens[j].length;
    // Only tags, types, cities and districts get their own slots in the context. Provinces, short
    // names and streets go to the name slot, so slots 0 and 3 stay empty in context arrays.
    if (QASResultFlag.BOS == qas.tokens[j].flag || QASResultFlag.Space == qas.tokens[j].flag
        || QASResultFlag.From == qas.tokens[j].flag || QASResultFlag.To == qas.tokens[j].flag
        || QASResultFlag.NearBy == qas.tokens[j].flag || QASResultFlag.Punctuation == qas.tokens[j].flag) {
    } else if ((QASResultFlag.Tag == qas.tokens[j].flag || QASResultFlag.EntityKeywordAndTag == qas.tokens[j].flag) && isTagOrType(j, qas)) {// MT标签
      String s = qas.getStandardizationTags(j);
      if (nearbycontext[5].length() == 0) {
        if (s != null) {
          nearbycontext[5].append(s);
        } else {
          nearbycontext[5].append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
        }
      } else {
        if (s != null) {
          nearbycontext[5].append(':').append(s);
        } else {
          nearbycontext[5].append(':').append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
        }
      }
    } else if ((QASResultFlag.Type == qas.tokens[j].flag || QASResultFlag.EntityKeywordAndType == qas.tokens[j].flag) && isTagOrType(j, qas)) {// MT类别
      String s = qas.getStandardizationType(j);
      if (nearbycontext[6].length() == 0) {
        if (s != null) {
          nearbycontext[6].append(s);
        } else {
          nearbycontext[6].append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
        }
      } else {
        if (s != null) {
          nearbycontext[6].append(':').append(s);
        } else {
          nearbycontext[6].append(':').append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
        }
      }
    } else if (QASResultFlag.City == qas.tokens[j].flag && j < qas.tokens.length && isArea(j, qas)) { // 行政城市
      if (nearbycontext[1].length() == 0) {
        nearbycontext[1].append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
      } else {
        nearbycontext[1].append(':').append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
      }
    } else if (QASResultFlag.District == qas.tokens[j].flag && j < qas.tokens.length && isArea(j, qas)) { // 县、县级市
      if (nearbycontext[2].length() == 0) {
        nearbycontext[2].append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
      } else {
        nearbycontext[2].append(':').append(qas.text, qas.tokens[j].offset, qas.tokens[j].length);
      }
    } else {
      if (nearbycontext[4].length() == 0) {
        nearbycontext[4].append(qas.cws.toStringWithoutPunctuationForSearcher(':', qas.tokens[j].offset, le));
      } else {
        nearbycontext[4].append(':').append(qas.cws.toStringWithoutPunctuationForSearcher(':', qas.tokens[j].offset, le));
      }
    }
    return nearbycontext;
  }

  /**
   * 判断当前标记是否为省/市/县(正确的和错误的都有),为true
   */
  private static boolean isArea(int offsetIndex, QASResult qas) {
    // A CityShortName token is looked up by its fullName and checked against qas.defaultArea with
    // isSameArea or isChildNode. It is accepted at once when followed by Subway, or when it sits
    // between two Punctuation tokens and that check holds. When only the check holds, the general
    // positional rules below decide. When the check fails and there is no Subway after it, the
    // token is rejected.
    if (qas.tokens[offsetIndex].flag == QASResultFlag.CityShortName) {// 旧市
      MapbarAreaEntity area = MapbarAreaAnalyzer.getMapbarAreaEntity(qas.tokens[offsetIndex].fullName);
      if (offsetIndex < qas.tokens.length - 1 && qas.tokens[offsetIndex + 1].flag == QASResultFlag.Subway) {
        return true;
      } else if (offsetIndex > 0 && offsetIndex < qas.tokens.length - 1  && qas.tokens[offsetIndex - 1].flag == QASResultFlag.Punctuation && qas.tokens[offsetIndex + 1].flag == QASResultFlag.Punctuation
          &&(MapbarAreaAnalyzer.isSameArea(qas.defaultArea, area) || MapbarAreaAnalyzer.isChildNode(qas.defaultArea, area))) {
        return true;
      } else if (MapbarAreaAnalyzer.isSameArea(qas.defaultArea, area) || MapbarAreaAnalyzer.isChildNode(qas.defaultArea, area)) {

      } else {
        return false;
      }
    }
    // Positional rules for every area flag: a lone token is accepted. A first token is accepted
    // unless the next one is Unknown, and a last token unless the previous one is Unknown. A token
    // between two Punctuation tokens is accepted.
    if (qas.tokens.length == 1) {
      return true;
    } else if (offsetIndex == 0) {
      // offsetIndex 0 with more than one token, so the next index is always valid here.
      if (qas.tokens[offsetIndex + 1].flag != QASResultFlag.Unknown) {
        return true;
      } else {
        return false;
      }
    } else if (offsetIndex > 0 && offsetIndex < qas.tokens.length - 1 && qas.tokens[offsetIndex - 1].flag == QASResultFlag.Punctuation && qas.tokens[offsetIndex + 1].flag == QASResultFlag.Punctuation) {
      return  true;
    } else if (offsetIndex == qas.tokens.length - 1) {
      if (qas.tokens[offsetIndex - 1].flag != QASResultFlag.Unknown) {
        return true;
      } else {
        return false;
      }
    } else if (qas.tokens.length == 2) {// 长度为2和1的情况在上面已经处理
      return false;
    } else if ((QASResultFlag.Unknown < qas.tokens[offsetIndex - 1].flag
        && qas.tokens[offsetIndex - 1].flag <= QASResultFlag.ScenicSpot || QASResultFlag.Space == qas.tokens[offsetIndex - 1].flag)
        && (QASResultFlag.Unknown < qas.tokens[offsetIndex + 1].flag
        && qas.tokens[offsetIndex + 1].flag <= QASResultFlag.ScenicSpot || QASResultFlag.Space == qas.tokens[offsetIndex + 1].flag)) {// 两边有符合的符号
      return true;
    }
    return false;
  }

  /**
   * 判断当前标记是否为标签或类别,为true
   */
  private static boolean isTagOrType(int offsetIndex, QASResult qas) {
    // Uses the same shape as isArea with different neighbour tests. A first token is rejected when
    // the next one is Unknown or AddressDescriptor. Example: tokens [Tag, Type] accept the Tag at
    // index 0, but the last Type is rejected because the token before it is a Tag, so the Type
    // goes to the name slot.
    if (qas.tokens.length == 1) {
      return true;
    } else if (offsetIndex == 0) {
      if (qas.tokens[offsetIndex + 1].flag != QASResultFlag.Unknown && qas.tokens[offsetIndex + 1].flag != QASResultFlag.AddressDescriptor) {
        return true;
      } else {
        return false;
      }
    } else if (offsetIndex == qas.tokens.length - 1) {
      // A trailing EntityKeywordAndType or EntityKeywordAndTag is rejected unless the token before
      // it is a Space. Any other last token is rejected when the one before it is Unknown, Tag or
      // Type.
      if (qas.tokens[offsetIndex - 1].flag != QASResultFlag.Space && (qas.tokens[offsetIndex].flag == QASResultFlag.EntityKeywordAndType || qas.tokens[offsetIndex].flag == QASResultFlag.EntityKeywordAndTag)) {// 末尾为5001/5002时前一个必须是1000
        return false;
      } else if (qas.tokens[offsetIndex - 1].flag != QASResultFlag.Unknown && qas.tokens[offsetIndex - 1].flag != QASResultFlag.Tag && qas.tokens[offsetIndex - 1].flag != QASResultFlag.Type) {
        return true;
      } else {
        return false;
      }
    } else if (qas.tokens.length == 2) {// 长度为2和1的情况在上面已经处理
      return false;
    } else if (qas.tokens[offsetIndex - 1].flag != QASResultFlag.Space && qas.tokens[offsetIndex - 1].flag != QASResultFlag.Punctuation
        && qas.tokens[offsetIndex + 1].flag != QASResultFlag.Space  && qas.tokens[offsetIndex + 1].flag != QASResultFlag.Punctuation) {// 必须是空格或省/市/县
      return false;
    } else if ((QASResultFlag.Unknown < qas.tokens[offsetIndex - 1].flag
        && qas.tokens[offsetIndex - 1].flag <= QASResultFlag.ScenicSpot || QASResultFlag.Space == qas.tokens[offsetIndex - 1].flag)
        && (QASResultFlag.Unknown < qas.tokens[offsetIndex + 1].flag
        && qas.tokens[offsetIndex + 1].flag <= QASResultFlag.ScenicSpot || QASResultFlag.Space == qas.tokens[offsetIndex + 1].flag)) {// 两边有符合的符号
      return true;
    }
    return false;
  }

}
