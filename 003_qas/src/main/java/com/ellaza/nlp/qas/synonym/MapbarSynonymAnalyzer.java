/*
 * Looks up each segmented token's text in the synonym dictionary and gathers the synonyms of every
 * entry that applies to the query area. It returns one MapbarSynonyms per token that gets at least
 * one word, in token order, giving the token's offset and length in cws.text. The dictionary is
 * read once, when the class is initialised.
 */
package com.ellaza.nlp.qas.synonym;

import com.ellaza.nlp.aas.area.MapbarAreaAnalyzer;
import com.ellaza.nlp.aas.area.MapbarAreaEntity;
import com.ellaza.nlp.cws.CWSResult;
import com.ellaza.nlp.qas.type.MapbarTypeAnalyzer;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 同义词：词典MapbarQAS.Synonym每行为“词、同义词(以','分隔)、可选的区域”，以制表符分隔；
 * 指定了区域的词条只在查询区域为该区域或其下级区域时有效
 */
public class MapbarSynonymAnalyzer {
	/**
	 * load throws RuntimeException when the file can't be read, so the class fails to initialise.
	 */
	private static final HashMap<String, ArrayList<String[]>> SYNONYMS = MapbarTypeAnalyzer.load("MapbarQAS.Synonym");

	public static MapbarSynonyms[] query(CWSResult cws, MapbarAreaEntity area) {
		ArrayList<MapbarSynonyms> r = new ArrayList<MapbarSynonyms>();
		for (int i = 0; i < cws.tokens.length; i++) {
			ArrayList<String[]> entries = SYNONYMS.get(new String(cws.text, cws.tokens[i].offset, cws.tokens[i].length));
			ArrayList<MapbarSynonyms.Synonym> words = new ArrayList<MapbarSynonyms.Synonym>();
			for (int j = 0; entries != null && j < entries.size(); j++) {
				String[] entry = entries.get(j);
				if (entry.length > 2) {
					MapbarAreaEntity e = MapbarAreaAnalyzer.getMapbarAreaEntity(entry[2]);
					// An entry naming an area counts only when the query area is that area or lies
					// below it; 国贸's entry names 北京市, so a 上海市 query gets none.
					if (!MapbarAreaAnalyzer.isSameArea(e, area) && !MapbarAreaAnalyzer.isChildNode(e, area)) {
						continue;
					}
				}
				// All entries of a key add their words in file order, each trimmed; duplicates are
				// kept.
				for (String word : entry[1].split(",")) {
					words.add(new MapbarSynonyms.Synonym(word.trim()));
				}
			}
			// Tokens with no applicable synonyms leave no element at all.
			if (words.size() > 0) {
				r.add(new MapbarSynonyms(cws.tokens[i].offset, cws.tokens[i].length, words.toArray(new MapbarSynonyms.Synonym[words.size()])));
			}
		}
		return r.toArray(new MapbarSynonyms[r.size()]);
	}
}
