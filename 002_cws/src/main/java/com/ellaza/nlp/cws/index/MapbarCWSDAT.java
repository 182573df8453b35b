/*
 * Loads a double-array trie dictionary into static arrays once and uses it to build candidate-word
 * graphs over character arrays. getInstance creates the single instance on first call, and its
 * constructor fills BASE, CHECK, WORDS and MAX_WEIGHT from a binary file named in a resource
 * bundle; the lookup methods read those arrays without further locking. isHalfWord walks the trie
 * to test whether a span can still be extended. generateWordGraph walks it from every position and
 * turns each dictionary hit into a weighted WordGraph edge.
 */
package com.ellaza.nlp.cws.index;

import com.ellaza.nlp.cws.unit.Token;
import com.ellaza.nlp.cws.unit.Word;
import com.ellaza.nlp.cws.unit.WordGraph;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ResourceBundle;

public class MapbarCWSDAT {
	/**
	 * Trie transition rule: from state s on char c the next state is BASE[s] + c, valid only when
	 * CHECK of that cell equals s; BASE of 0 means the state has no outgoing transitions.
	 */
	private static int[] BASE = null;
	private static int[] CHECK = null;
	/**
	 * Word ending at each trie state, or null where no entry ends; MAX_WEIGHT is the log of the
	 * third header int and is the cost base for edges.
	 */
	private static Word[] WORDS = null;
	private static double MAX_WEIGHT = 0.0;

	private static MapbarCWSDAT instance = null;

	/**
	 * A property value of "false" in any case picks the first loader, and any other value picks
	 * the second; both parse the same layout, and an IOException from either becomes a
	 * RuntimeException.
	 */
	private MapbarCWSDAT() {
		try {
			ResourceBundle rb = ResourceBundle.getBundle("MapbarCWS");
			if ("false".equalsIgnoreCase(rb.getString("DATFlieInJar"))) {
				this.loadBinaryDATFromFile(rb.getString("DATFileName"));
			} else {
				this.loadBinaryDATFromJarOrFile(rb.getString("DATFileName"));
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Synchronized, so concurrent first calls still load the dictionary only once; every later
	 * call returns the same instance.
	 */
	public static synchronized MapbarCWSDAT getInstance() {
		if (instance == null)
			instance = new MapbarCWSDAT();
		return instance;
	}

	/**
	 * 判断指定字符串从指定位置开始是否存在半词
	 * 
	 * @param charArray
	 *            待判断的字符串
	 * @param begin
	 *            待判断字符串起始位置
	 * @param end
	 *            待判断字符串终止位置
	 * @return 存在返回 <CODE>true</CODE> 否则返回<CODE>false</CODE>
	 */
	public boolean isHalfWord(char[] charArray, int begin, int end) {
		// Empty, reversed or out-of-range spans return false without touching the arrays.
		if (charArray == null || charArray.length == 0 || begin >= end
				|| begin < 0 || end > charArray.length)
			return false;
		else {
			// The first character's code is itself the start state.
			int offset = charArray[begin];
			if (BASE[offset] == 0) {
				return false;
			} else {
				for (int index = begin + 1; index < end; index++) {
					int coding = charArray[index];
					// Example: state 65 with BASE 1000 and next char 66 moves to 1066 only if
					// CHECK[1066] is 65; any mismatch ends the walk with false.
					if (CHECK[coding = BASE[offset] + coding] != offset) {
						return false;
					}
					offset = coding;
				}
				// A positive BASE means the span so far is a prefix that more characters can
				// extend.
				if (BASE[offset] > 0)
					return true;
				else
					return false;
			}
		}
	}

	/**
	 * 查询词典，生成初始词网
	 */
	public final WordGraph generateWordGraph(char[] charArray, int start,
			int end) {

		// Node i is the boundary before charArray[start + i], so a span of n chars needs n + 1
		// nodes.
		WordGraph graph = new WordGraph(end - start + 1);
		for (int index = 0; index < end - start; index++) {

			int coding = charArray[start + index];
			if (WORDS[coding] != null) {
				// Every position gets a one-character edge, so the graph always has a path from
				// first to last node; cost is MAX_WEIGHT minus log frequency. Example: total 1000
				// gives MAX_WEIGHT about 6.91, and a word of frequency 100 costs about 6.91 − 4.61
				// = 2.30.
				graph.add(index, index + 1, MAX_WEIGHT - WORDS[coding].wf,
						WORDS[coding]);
			} else {
				// Characters absent from the dictionary get a default Word at the full MAX_WEIGHT
				// cost.
				graph.add(index, index + 1, MAX_WEIGHT, new Word());
			}

			if (BASE[coding] == 0) {
				continue;
			} else {
				// Extends the match one character at a time, adding an edge for each longer
				// dictionary word, and stops at the first failed transition.
				for (int i = index + 1; i < end - start; i++) {
					int offset = charArray[start + i];
					if (CHECK[offset = BASE[coding] + offset] != coding) {
						break;
					} else {
						if (WORDS[offset] != null) {
							graph.add(index, i + 1, MAX_WEIGHT
									- WORDS[offset].wf, WORDS[offset]);
						}
						coding = offset;
					}
				}
			}
		}
		return graph;
	}

	private synchronized void loadBinaryDATFromFile(String fileName)
			throws IOException {

		DataInputStream is = new DataInputStream(this
				.getInputStream(fileName));
		try {
			// Header is three ints: total length in bytes, array size and the frequency total used
			// for MAX_WEIGHT.
			int length = is.readInt();
			int size = is.readInt();
			int wf = is.readInt();
			MAX_WEIGHT = Math.log(wf);

			BASE = new int[size];
			CHECK = new int[size];
			WORDS = new Word[size];

			// The length counts the 12 header bytes already read; ByteBuffer defaults to
			// big-endian, matching DataInputStream.
			byte[] bytes = new byte[length - 12];
			is.readFully(bytes);
			ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
			for (int index = 0; index < size; index++) {
				BASE[index] = byteBuffer.getInt();
				CHECK[index] = byteBuffer.getInt();
				byte flag = byteBuffer.get();
				// Only a positive flag is followed by a word record: int frequency, kind, part of
				// speech, token count, then four bytes per token.
				if (flag > 0) {
					WORDS[index] = new Word();
					WORDS[index].wf = Math.log(byteBuffer.getInt());
					WORDS[index].wk = byteBuffer.get();
					WORDS[index].POS = byteBuffer.get();
					int len = byteBuffer.get();
					if (len > 0) {
						WORDS[index].phrase = new Token[len];
						for (int i = 0; i < len; i++) {
							WORDS[index].phrase[i] = new Token();
							WORDS[index].phrase[i].offset = byteBuffer.get();
							WORDS[index].phrase[i].length = byteBuffer.get();
							WORDS[index].phrase[i].wk = byteBuffer.get();
							WORDS[index].phrase[i].POS = byteBuffer.get();
						}
					}
				}
			}
		} finally {
			is.close();
		}
	}

	private synchronized void loadBinaryDATFromJarOrFile(String fileName)
			throws IOException {

		DataInputStream is = new DataInputStream(this
				.getInputStream(fileName));
		try {
			// Length int is read only to skip it, since this loader reads field by field.
			is.readInt();
			int size = is.readInt();
			int wf = is.readInt();
			MAX_WEIGHT = Math.log(wf);

			BASE = new int[size];
			CHECK = new int[size];
			WORDS = new Word[size];

			for (int index = 0; index < size; index++) {
				BASE[index] = is.readInt();
				CHECK[index] = is.readInt();
				byte flag = is.readByte();
				if (flag > 0) {
					WORDS[index] = new Word();
					WORDS[index].wf = Math.log(is.readInt());
					WORDS[index].wk = is.readByte();
					WORDS[index].POS = is.readByte();
					int len = is.readByte();
					if (len > 0) {
						WORDS[index].phrase = new Token[len];
						for (int i = 0; i < len; i++) {
							WORDS[index].phrase[i] = new Token();
							WORDS[index].phrase[i].offset = is.readByte();
							WORDS[index].phrase[i].length = is.readByte();
							WORDS[index].phrase[i].wk = is.readByte();
							WORDS[index].phrase[i].POS = is.readByte();
						}
					}
				}
			}
		} finally {
			is.close();
		}
	}

	private InputStream getInputStream(String name) throws IOException {
		ClassLoader cl = Thread.currentThread().getContextClassLoader();
		// The context class loader's resource is tried first; otherwise the name is opened as a
		// file path, which throws when absent.
		InputStream is = cl.getResourceAsStream(name);
		if (is != null)
			return is;
		else
			return new FileInputStream(name);
	}
}
