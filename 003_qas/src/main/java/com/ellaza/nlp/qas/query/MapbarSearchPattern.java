/*
 * Holds one candidate map search: a search type, a sort order, a confidence score and an optional
 * array of MapbarSearchQuery templates. generateMapbarSearchQuery turns each template into a
 * QASResult.SearchQuery by asking it for the province, city, district, street, name, type and tags
 * fields of a given QASResult. It then packs them into a Triplet with the search type and the
 * caller's priority.
 */
package com.ellaza.nlp.qas.query;

import com.ellaza.nlp.qas.QASResult;
import com.ellaza.nlp.qas.QASResult.SearchQuery;
import com.ellaza.util.tuples.Triplet;

/**
 * mapbar搜索模式
 */
public class MapbarSearchPattern {
    //搜索类型
    public enum SearchType {

        /**
         * Each constant carries a byte code that getSearchType maps back, so a new constant needs
         * a matching case there.
         */
        NEARBY((byte) 0), KEYWORD((byte) 1), PINPOINT((byte) 2), FROMTO((byte) 3), UNKNOWN((byte) -1);

        protected final byte value;

        private SearchType(byte value) {
            this.value = value;
        }

        /**
         * Any code outside -1 to 3 falls to the default branch, so for example 7 yields UNKNOWN.
         */
        public static SearchType getSearchType(byte value) {
            SearchType type = UNKNOWN;
            switch (value) {
                case -1:
                    type = UNKNOWN;
                    break;
                case 0:
                    type = NEARBY;
                    break;
                case 1:
                    type = KEYWORD;
                    break;
                case 2:
                    type = PINPOINT;
                    break;
                case 3:
                    type = FROMTO;
                    break;
                default:
                    type = UNKNOWN;
                    break;
            }
            return type;
        }
    }

    //排序方式
    public enum SortBy {

        NO((byte) 0), DISTANCE((byte) 1), ATTENTION((byte) 2), UNKNOWN((byte) -1);

        protected final byte value;

        private SortBy(byte value) {
            this.value = value;
        }

        /**
         * Inverse of the byte codes above: 0 gives NO, 1 DISTANCE, 2 ATTENTION, and any other
         * value UNKNOWN.
         */
        public static SortBy getSortBy(byte value) {
            SortBy sort = UNKNOWN;
            switch (value) {
                case -1:
                    sort = UNKNOWN;
                    break;
                case 0:
                    sort = NO;
                    break;
                case 1:
                    sort = DISTANCE;
                    break;
                case 2:
                    sort = ATTENTION;
                    break;
                default:
                    sort = UNKNOWN;
                    break;
            }
            return sort;
        }
    }

    /**
     * Priority is not stored on a pattern; generateMapbarSearchQuery only passes it through into
     * the result.
     */
    public enum Priority {
        HIGH_PRIORITY, MEDIUM_PRIORITY, LOW_PRIORITY
    }

    //搜索类型
    public SearchType searchType = SearchType.UNKNOWN;
    //排序方式
    public SortBy sortBy = SortBy.UNKNOWN;
    //置信度
    public float confidence = 0.0f;
    //nlp查询
    public MapbarSearchQuery query[] = null;

    /**
     * Leaves query null, so generateMapbarSearchQuery on such a pattern returns null.
     */
    public MapbarSearchPattern(SearchType searchType, float confidence, SortBy sortBy) {
        this.searchType = searchType;
        this.confidence = confidence;
        this.sortBy = sortBy;
    }

    /**
     * Every entry of the given array is read by generateMapbarSearchQuery, so each must be
     * non-null before that call.
     */
    public MapbarSearchPattern(SearchType searchType, float confidence, SortBy sortBy, MapbarSearchQuery[] query) {
        this.searchType = searchType;
        this.confidence = confidence;
        this.sortBy = sortBy;
        this.query = query;
    }

    /**
     * Returns null when query is null or empty; otherwise result slot i is built from template i,
     * keeping their order.
     */
    public Triplet<SearchType, Priority, SearchQuery[]> generateMapbarSearchQuery(QASResult qas, Priority priority) {
        if ((null != query) && 0 != query.length) {
            Triplet<SearchType, Priority, SearchQuery[]> triplet = new Triplet<SearchType, Priority, QASResult.SearchQuery[]>(searchType, priority,
                    new SearchQuery[this.query.length]);
            for (int i = 0; i < query.length; i++) {

                // A new object array starts with null slots, so each one is created before its
                // fields are set.
                triplet.three[i] = new SearchQuery();
                triplet.three[i].queryKind = query[i].kind;

                //省
                triplet.three[i].province = this.query[i].generateProvinceField(qas);
                //市
                triplet.three[i].city = this.query[i].generateCityField(qas);
                //区
                triplet.three[i].district = this.query[i].generateDistrictField(qas);
                //街道
                triplet.three[i].street = this.query[i].generateStreetField(qas);
                //POI名称
                triplet.three[i].name = this.query[i].generateNameField(qas);
                //类型
                triplet.three[i].type = this.query[i].generateTypeField(qas);
                //标签
                triplet.three[i].tags = this.query[i].generateTagsField(qas);
            }
            return triplet;
        }
        return null;
    }
}
