/*
 * Looks up tag words only for QAS tokens flagged Tag or EntityKeywordAndTag, reading the
 * dictionary through MapbarTypeAnalyzer's load and words helpers. Each such token whose text is a
 * key yields one MapbarTags of its standard tags, in token order; offsets refer to qas.text.
 */
package com.ellaza.nlp.qas.tag;

import com.ellaza.nlp.aas.area.MapbarAreaEntity;
import com.ellaza.nlp.cws.CWSResult;
import com.ellaza.nlp.qas.QASResult;
import com.ellaza.nlp.qas.QASResultFlag;
import com.ellaza.nlp.qas.type.MapbarTypeAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 标签词：词典MapbarQAS.Tag每行为“标签词、标准标签词(以','分隔)”，以制表符分隔
 */
public class MapbarTagAnalyzer {
	/**
	 * The dictionary is read once, at class initialisation, and a read failure surfaces as a
	 * RuntimeException.
	 */
	private static final HashMap<String, ArrayList<String[]>> TAGS = MapbarTypeAnalyzer.load("MapbarQAS.Tag");

	/**
	 * One MapbarTags for each token flagged 3000 or 5001 whose text the dictionary holds.
	 */
	public static MapbarTags[] query(CWSResult cws, QASResult qas, MapbarAreaEntity area) {
		ArrayList<MapbarTags> r = new ArrayList<MapbarTags>();
		for (int i = 0; i < qas.tokens.length; i++) {
			if (qas.tokens[i].flag == QASResultFlag.Tag || qas.tokens[i].flag == QASResultFlag.EntityKeywordAndTag) {
				// words merges the second column of every line of the key and returns null when
				// the key is absent; for example 川菜 gives 四川菜.
				String[] words = MapbarTypeAnalyzer.words(TAGS, new String(qas.text, qas.tokens[i].offset, qas.tokens[i].length));
				if (words != null) {
					MapbarTags.Tag[] tags = new MapbarTags.Tag[words.length];
					for (int j = 0; j < words.length; j++) {
						tags[j] = new MapbarTags.Tag(words[j]);
					}
					r.add(new MapbarTags(qas.tokens[i].offset, qas.tokens[i].length, tags));
				}
			}
		}
		return r.toArray(new MapbarTags[r.size()]);
	}
}
