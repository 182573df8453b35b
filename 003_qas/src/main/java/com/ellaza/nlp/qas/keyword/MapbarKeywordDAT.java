/*
 * Keyword dictionary kept as a character double-array trie, loaded once from MapbarQAS.Keyword
 * under the bundle's RootPath into static arrays. Lookups start at the node whose index is the
 * first character's code and read the flag at the node reached. The query form rebuilds qas.tokens
 * from the segmenter tokens in qas.aas, merging runs of tokens that spell a keyword ending on a
 * token boundary into one token with that keyword's flag and sort order. It then normalises some
 * flags and collects brand texts.
 */
package com.ellaza.nlp.qas.keyword;

import com.ellaza.nlp.aas.area.MapbarAreaAnalyzer;
import com.ellaza.nlp.aas.area.MapbarAreaEntity;
import com.ellaza.nlp.cws.unit.Token;
import com.ellaza.nlp.cws.unit.WordKind;
import com.ellaza.nlp.qas.QASResult;
import com.ellaza.nlp.qas.QASResultFlag;
import com.ellaza.nlp.qas.QASResultToken;
import com.ellaza.nlp.qas.query.MapbarSearchPattern;
import com.ellaza.util.common.StringUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.ResourceBundle;

public class MapbarKeywordDAT {
	private static MapbarKeywordDAT instance = null;

	/**
	 * Parallel arrays indexed by node: CHECK[BASE[p] + c] == p means node p has a child for
	 * character c at index BASE[p] + c.
	 */
	private static int[] BASE = null;
	private static int[] CHECK = null;
	/**
	 * Per-node sort order and keyword flag; the query scan treats only a flag above 0 as a keyword
	 * end.
	 */
	private static MapbarSearchPattern.SortBy[] SORT = null;
	private static short[] FLAGS = null;

	/**
	 * The MapbarQAS resource bundle must supply RootPath, and the load fills the static arrays
	 * shared by every caller.
	 */
	private MapbarKeywordDAT() {
		try {
			ResourceBundle rb = ResourceBundle.getBundle("MapbarQAS");
			// load MapbarKeywordDAT
			loadMapbarKeywordDAT(rb.getString("RootPath") + File.separator + "MapbarQAS.Keyword");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Built lazily under the class lock. If loading throws, instance stays null, so a later call
	 * tries again.
	 */
	public static synchronized MapbarKeywordDAT getInstance() {
		if (instance == null) {
			instance = new MapbarKeywordDAT();
		}
		return instance;
	}

	/**
	 * 查询关键字标志
	 * 
	 * @param word
	 *            关键字
	 * @return 关键字标志，为空或未匹配时为-1
	 */
	public int getKeywordFlag(String word) {
		// Trimming first means a blank word returns -1, while null throws.
		word = word.trim();
		if (StringUtil.isEmpty(word)) {
			return -1;
		}
		char[] text = word.toCharArray();
		return getKeywordFlag(text, 0, text.length);
	}

	/**
	 * end is exclusive and begin must lie before it. Any missing step returns -1; otherwise the
	 * result is FLAGS at the node reached.
	 */
	public int getKeywordFlag(char[] charArray, int begin, int end) {
		int offset = charArray[begin];
		for (int index = begin + 1; index < end; index++) {
			if (CHECK[BASE[offset] + charArray[index]] == offset) {
				offset = BASE[offset] + charArray[index];
			} else {
				return -1;
			}
		}
		return FLAGS[offset];
	}

	public QASResult getKeywordFlag(QASResult qas) {
		int index = 0;
		int begin = 0;
		int end = 0;
		int i = 0;
		int counter, token;
		// i counts output tokens. Each pass either emits one merged keyword token covering token
		// aas tokens or copies a single aas token.
		while (index < qas.aas.tokens.length) {
			begin = qas.aas.tokens[index].offset;
			end = qas.aas.tokens[index].offset + qas.aas.tokens[index].length;
			int offset = qas.aas.text[begin];
			// counter: 已扫描的分词数; token: 最长匹配所覆盖的分词数
			counter = 0;
			token = 0;
			int length = 0;
			// The walk advances one character at a time. At each token boundary, length grows by
			// that token's unit count (its phrase parts, or 1), and a keyword ending there is
			// written to qas.tokens[i]. A later boundary overwrites an earlier one, so the longest
			// match wins.
			while (begin < end) {
				++begin;
				if (begin == end) {
					if (qas.aas.tokens[index + counter].wk == WordKind.PHRASE) {
						length += qas.aas.tokens[index + counter].phrase.length;
					} else {
						++length;
					}
					if (FLAGS[offset] > 0) {
						qas.tokens[i] = new QASResultToken(qas.aas.tokens[index].offset, begin - qas.aas.tokens[index].offset, 100.0F);
						qas.tokens[i].flag = FLAGS[offset];
						qas.tokens[i].sort = SORT[offset];
						token = counter + 1;
						if (length == 1) {
							qas.tokens[i].wk = qas.aas.tokens[index].wk;
						} else {
							// Phrase offsets are relative to the match start. For example, a start
							// token at offset 4 with parts at 0 and 1, then a plain token at
							// offset 6, gives parts at 0, 1 and 2.
							Token[] phrase = new Token[length];
							int m = 0;
							int n = 0;
							while (n < length) {
								if (qas.aas.tokens[index + m].wk == WordKind.PHRASE) {
									for (int j = 0; j < qas.aas.tokens[index + m].phrase.length; j++) {
										phrase[n] = new Token();
										phrase[n].offset = (byte) (qas.aas.tokens[index + m].offset - qas.aas.tokens[index].offset + qas.aas.tokens[index + m].phrase[j].offset);
										phrase[n].length = qas.aas.tokens[index + m].phrase[j].length;
										phrase[n].wk = qas.aas.tokens[index + m].phrase[j].wk;
										n++;
									}
								} else {
									phrase[n] = new Token();
									phrase[n].offset = (byte) (qas.aas.tokens[index + m].offset - qas.aas.tokens[index].offset);
									phrase[n].length = (byte) qas.aas.tokens[index + m].length;
									phrase[n].wk = qas.aas.tokens[index + m].wk;
									n++;
								}
								m++;
							}
							qas.tokens[i].phrase = phrase;
							qas.tokens[i].wk = WordKind.PHRASE;
						}
					}
					++counter;
					// end moves to the next token's end but begin does not move, so crossing
					// tokens relies on consecutive aas tokens being contiguous in the text.
					if (index + counter >= qas.aas.tokens.length) {
						break;
					}
					end = qas.aas.tokens[index + counter].offset + qas.aas.tokens[index + counter].length;
				}
				// A node with BASE 0 is treated as having no children, which ends the walk.
				if (BASE[offset] != 0 && CHECK[BASE[offset] + qas.aas.text[begin]] == offset) {
					offset = BASE[offset] + qas.aas.text[begin];
				} else {
					break;
				}
			}
			if (token != 0) {
				index += token;
			} else {
				// A lone space becomes a Space token with confidence 100. Other unmatched tokens
				// are copied with confidence 0, keeping the analyzer's flag, phrase and fullName.
				if (qas.aas.tokens[index].length == 1 && qas.aas.text[qas.aas.tokens[index].offset] == ' ') {
					qas.tokens[i] = new QASResultToken(qas.aas.tokens[index].offset, qas.aas.tokens[index].length, 100.0F);
					qas.tokens[i].flag = QASResultFlag.Space;
					qas.tokens[i].wk = qas.aas.tokens[index].wk;
				} else {
					qas.tokens[i] = new QASResultToken(qas.aas.tokens[index].offset, qas.aas.tokens[index].length, 0.0F);
					qas.tokens[i].flag = qas.aas.tokens[index].flag;
					qas.tokens[i].phrase = qas.aas.tokens[index].phrase;
					qas.tokens[i].fullName = qas.aas.tokens[index].fullName;
					qas.tokens[i].wk = qas.aas.tokens[index].wk;
				}
				++index;
			}
			++i;
		}
		if (i == qas.tokens.length) {// 说明没有合并过标记
			// Both branches post-process identically; the other branch first trims qas.tokens to
			// the i entries written, so qas.tokens needs at least as many slots as output tokens.
			for (int j = 0; j < qas.tokens.length; j++) {
				// 数字的标记统一
				qas.tokens[j].flag = (qas.tokens[j].flag == QASResultFlag.Bridge) ? QASResultFlag.Place : qas.tokens[j].flag;
				// Province, or ProvinceShortName via its fullName, moves to the next flag value
				// when the area analyzer reports the name as a city.
				if (qas.tokens[j].flag == QASResultFlag.Province) {// 地名关键字
					char[] charArray = new char[qas.tokens[j].length];
					System.arraycopy(qas.text, qas.tokens[j].offset, charArray, 0, charArray.length);
					MapbarAreaEntity entity = MapbarAreaAnalyzer.getMapbarAreaEntity(new String(charArray));
					qas.tokens[j].flag = ((entity != null) && entity.isCity) ? (qas.tokens[j].flag + 1) : qas.tokens[j].flag;
				} else if (qas.tokens[j].flag == QASResultFlag.ProvinceShortName) {// 双面词
					MapbarAreaEntity entity = MapbarAreaAnalyzer.getMapbarAreaEntity(qas.tokens[j].fullName);
					qas.tokens[j].flag = ((entity != null) && entity.isCity) ? (qas.tokens[j].flag + 1) : qas.tokens[j].flag;
				}
				// Brand texts gather in qas.brand, which is created on first use; repeats collapse
				// in the set.
				if (qas.tokens[j].flag == QASResultFlag.Brand) {
					if (qas.brand == null) {
						qas.brand = new HashSet<String>();
					}
					char[] key = new char[qas.tokens[j].length];
					System.arraycopy(qas.text, qas.tokens[j].offset, key, 0, key.length);
					qas.brand.add(new String(key));
				}
			}
			return qas;// 返回
		} else {
			QASResultToken[] tokens = new QASResultToken[i];
			System.arraycopy(qas.tokens, 0, tokens, 0, i);
			qas.tokens = tokens;
			for (int j = 0; j < qas.tokens.length; j++) {
				// 数字的标记统一
				qas.tokens[j].flag = (qas.tokens[j].flag == QASResultFlag.Bridge) ? QASResultFlag.Place : qas.tokens[j].flag;
				if (qas.tokens[j].flag == QASResultFlag.Province) {// 地名关键字
					char[] charArray = new char[qas.tokens[j].length];
					System.arraycopy(qas.text, qas.tokens[j].offset, charArray, 0, charArray.length);
					MapbarAreaEntity entity = MapbarAreaAnalyzer.getMapbarAreaEntity(new String(charArray));
					qas.tokens[j].flag = ((entity != null) && entity.isCity) ? (qas.tokens[j].flag + 1) : qas.tokens[j].flag;
				} else if (qas.tokens[j].flag == QASResultFlag.ProvinceShortName) {// 双面词
					MapbarAreaEntity entity = MapbarAreaAnalyzer.getMapbarAreaEntity(qas.tokens[j].fullName);
					qas.tokens[j].flag = ((entity != null) && entity.isCity) ? (qas.tokens[j].flag + 1) : qas.tokens[j].flag;
				}
				if (qas.tokens[j].flag == QASResultFlag.Brand) {
					if (qas.brand == null) {
						qas.brand = new HashSet<String>();
					}
					char[] key = new char[qas.tokens[j].length];
					System.arraycopy(qas.text, qas.tokens[j].offset, key, 0, key.length);
					qas.brand.add(new String(key));
				}
			}
			return qas;// 返回
		}
	}

	/**
	 * Layout: payload byte length, node count, then for each node a BASE int, a CHECK int, a flag
	 * short and a sort byte. The whole payload is read before it is parsed.
	 */
	private synchronized void loadMapbarKeywordDAT(String fileName) throws IOException {
		DataInputStream is = new DataInputStream(new FileInputStream(fileName));
		int length = is.readInt();
		int size = is.readInt();
		byte[] bytes = new byte[length];
		is.readFully(bytes);
		ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
		BASE = new int[size];
		CHECK = new int[size];
		FLAGS = new short[size];
		SORT = new MapbarSearchPattern.SortBy[size];
		for (int index = 0; index < size; index++) {
			BASE[index] = byteBuffer.getInt();
			CHECK[index] = byteBuffer.getInt();
			FLAGS[index] = byteBuffer.getShort();
			SORT[index] = MapbarSearchPattern.SortBy.getSortBy(byteBuffer.get());
		}
		is.close();
	}
}
