/*
 * Lists half words found at each token. When a token alone passes MapbarCWS.isHalfWord, following
 * tokens are added one at a time while the widened span still passes, and each passing span is
 * recorded. The value stored as length is the end position, offset plus length, so offset 3 with
 * length 2 gives 5. Null or empty input returns one shared empty array.
 */
package com.ellaza.nlp.qas.halfword;

import com.ellaza.nlp.cws.CWSResult;
import com.ellaza.nlp.cws.MapbarCWS;

import java.util.ArrayList;

public class MapbarHalfWordAnalyzer {
	private static final MapbarHalfWord[] EMPTY_HALF_WORDS = new MapbarHalfWord[0];

	public static MapbarHalfWord[] getMapbarHalfWords(CWSResult cws) {
		if (cws == null || cws.tokens.length == 0) {
			return EMPTY_HALF_WORDS;
		}
		ArrayList<MapbarHalfWord> halfWords = new ArrayList<MapbarHalfWord>();
		for (int i = 0; i < cws.tokens.length; i++) {
			int length = cws.tokens[i].offset + cws.tokens[i].length;
			if (MapbarCWS.isHalfWord(cws.text, cws.tokens[i].offset, length)) {
				halfWords.add(new MapbarHalfWord(cws.tokens[i].offset, length));
				for (int j = i + 1; j < cws.tokens.length; j++) {
					length += cws.tokens[j].length;
					if (MapbarCWS.isHalfWord(cws.text, cws.tokens[i].offset, length)) {
						halfWords.add(new MapbarHalfWord(cws.tokens[i].offset, length));
					} else {
						break;
					}
				}
			}
		}
		return halfWords.toArray(new MapbarHalfWord[halfWords.size()]);
	}
}
