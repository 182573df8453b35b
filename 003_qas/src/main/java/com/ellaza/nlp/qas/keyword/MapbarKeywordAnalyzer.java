/*
 * Static facade that forwards each keyword lookup, by string, char range or whole analysed query,
 * to the shared MapbarKeywordDAT singleton obtained when this class initialises.
 */
package com.ellaza.nlp.qas.keyword;

import com.ellaza.nlp.qas.QASResult;

public class MapbarKeywordAnalyzer {
	private static final MapbarKeywordDAT MAPBAR_KEYWORD_DAT = MapbarKeywordDAT.getInstance();

	public static int getKeywordFlag(String word) {
		return MAPBAR_KEYWORD_DAT.getKeywordFlag(word);
	}

	public static int getKeywordFlag(char[] charArray, int begin, int end) {
		return MAPBAR_KEYWORD_DAT.getKeywordFlag(charArray, begin, end);
	}

	public static QASResult getKeywordFlag(QASResult qas) {
		return MAPBAR_KEYWORD_DAT.getKeywordFlag(qas);
	}
}
