package com.ellaza.nlp.qas.type;

import com.ellaza.nlp.aas.area.MapbarAreaEntity;
import com.ellaza.nlp.cws.CWSResult;
import com.ellaza.nlp.qas.QASResult;
import com.ellaza.nlp.qas.QASResultFlag;
import com.ellaza.util.common.StringUtil;
import com.ellaza.util.io.FileIterator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

/**
 * 分类词：词典MapbarQAS.Type每行为“分类词、标准分类词(以','分隔)”，以制表符分隔
 */
public class MapbarTypeAnalyzer {
	/**
	 * Loaded once at class initialization; a missing or unreadable dictionary makes the class fail
	 * to initialize.
	 */
	private static final HashMap<String, ArrayList<String[]>> TYPES = load("MapbarQAS.Type");

	/**
	 * One MapbarTypes for each token flagged 4000 or 5002 whose text the dictionary holds.
	 */
	public static MapbarTypes[] query(CWSResult cws, QASResult qas, MapbarAreaEntity area) {
		ArrayList<MapbarTypes> r = new ArrayList<MapbarTypes>();
		for (int i = 0; i < qas.tokens.length; i++) {
			if (qas.tokens[i].flag == QASResultFlag.Type || qas.tokens[i].flag == QASResultFlag.EntityKeywordAndType) {
				// The key is the exact token text taken from qas.text; text with no dictionary
				// line gives no MapbarTypes.
				String[] words = words(TYPES, new String(qas.text, qas.tokens[i].offset, qas.tokens[i].length));
				if (words != null) {
					MapbarTypes.Type[] types = new MapbarTypes.Type[words.length];
					for (int j = 0; j < words.length; j++) {
						types[j] = new MapbarTypes.Type(words[j]);
					}
					r.add(new MapbarTypes(qas.tokens[i].offset, qas.tokens[i].length, types));
				}
			}
		}
		return r.toArray(new MapbarTypes[r.size()]);
	}

	/**
	 * The words of the second column of every entry of key, or null when there is none.
	 */
	public static String[] words(HashMap<String, ArrayList<String[]>> dictionary, String key) {
		ArrayList<String[]> entries = dictionary.get(key);
		// null, not an empty array, so that callers skip the token.
		if (entries == null) {
			return null;
		}
		ArrayList<String> words = new ArrayList<String>();
		for (String[] entry : entries) {
			// Every line of key needs a second column, or indexing entry[1] throws.
			for (String word : entry[1].split(",")) {
				words.add(word.trim());
			}
		}
		return words.toArray(new String[words.size()]);
	}

	/**
	 * Reads a UTF-8 dictionary of the RootPath folder: each line holds tab-separated columns, the
	 * first being the key; a key may have several lines.
	 */
	public static HashMap<String, ArrayList<String[]>> load(String name) {
		HashMap<String, ArrayList<String[]>> dictionary = new HashMap<String, ArrayList<String[]>>();
		try {
			// RootPath is read from the MapbarQAS resource bundle; "UTF8" is Java's alias for
			// UTF-8.
			FileIterator it = new FileIterator(ResourceBundle.getBundle("MapbarQAS").getString("RootPath") + File.separator + name, "UTF8");
			while (it.hasNext()) {
				String line = it.next();
				if (StringUtil.isEmpty(line)) {
					continue;
				}
				// trim also strips tabs at either end, and split drops trailing empty columns, so
				// entry may hold fewer columns than the line.
				String[] entry = line.trim().split("\t");
				// Lines sharing a key keep their file order in its list.
				if (!dictionary.containsKey(entry[0])) {
					dictionary.put(entry[0], new ArrayList<String[]>());
				}
				dictionary.get(entry[0]).add(entry);
			}
			it.close();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return dictionary;
	}
}
