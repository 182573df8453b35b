/*
 * Classifies characters as number, alphabet or punctuation through one flag per 16-bit char code.
 * The table is filled once at class load from a CharacterFlag.dic resource beside the class, so
 * each query is one array lookup.
 */
package com.ellaza.nlp.cws.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;

public class CharacterUtil {

	/**
	 * One flag per char code up to 0xffff, where -1 means the char is unclassified.
	 */
	private static final byte[] CHARACTERS_FLAG = new byte[0xffff + 1];
	
	private final static byte Number = 1;
	
	private final static byte Alphabet = 2;
	
	private final static byte Punctuation = 3;

	static {
		// Runs at class load; a failure here is wrapped by the JVM in ExceptionInInitializerError.
		loadCharacterFlag();
	}

	/**
	 * 判断字符是否为数字
	 * 
	 * @param c
	 *            待判断的字符
	 * @return 如果字符被标记为数字则返回true,否则false
	 */
	public final static boolean isNumber(char c) {
		// Any char value is a valid index into the 65536-entry table, so no bounds check is
		// needed.
		if (CHARACTERS_FLAG[c] == Number) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 判断字符是否为英文字母
	 * 
	 * @param c
	 *            待判断的字符
	 * @return 如果字符被标记为英文字母则返回true,否则false
	 */
	public final static boolean isAlphabet(char c) {
		if (CHARACTERS_FLAG[c] == Alphabet) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 判断字符是否为标点<br/>
	 * 
	 * @param c
	 *            待判断的字符
	 * @return 如果字符是为标点则返回true,否则false
	 */
	public final static boolean isPunctuation(char c) {
		if (CHARACTERS_FLAG[c] == Punctuation) {
			return true;
		} else {
			return false;
		}
	}	

	private final static synchronized void loadCharacterFlag() {
		try {
			// Resetting to -1 lets the loader tell unset entries from set ones.
			for (int index = 0; index < CHARACTERS_FLAG.length; index++) {
				CHARACTERS_FLAG[index] = -1;
			}
			URL url = CharacterUtil.class.getResource("CharacterFlag.dic");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					url.openStream(), "UTF8"));
			String line = "";
			while (true) {
				line = reader.readLine();
				if (line == null)
					break;
				// A line equal to "null" in any case, or ending in '#', stops reading; later lines
				// are ignored.
				if ((line.equalsIgnoreCase("null")) || (line.endsWith("#"))) {
					break;
				} else {
					char[] lineChars = line.toCharArray();
					// Example: a three-char line holding a character, any separator and the digit
					// 2 marks that character as Alphabet; a non-digit third char throws
					// NumberFormatException.
					if (lineChars.length != 3) // 词条格式不是“字符+分隔符+标记”时跳过
					{
						continue;
					}
					byte flag = Byte.parseByte(lineChars[2] + "");
					// Repeating a character with the same flag is allowed; a different flag
					// throws.
					if (CHARACTERS_FLAG[lineChars[0]] == -1) {
						CHARACTERS_FLAG[lineChars[0]] = flag;
					} else {
						if (CHARACTERS_FLAG[lineChars[0]] != flag) {
							throw new RuntimeException(
									"存在重复字符标记!歧义字符串："
											+ line);
						}
					}
				}

			}
			reader.close();
			// Space and ideographic space U+3000 are set to Punctuation after loading, overriding
			// the file.
			CHARACTERS_FLAG[32] = Punctuation;
			CHARACTERS_FLAG[12288] = Punctuation;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

}
