/*
 * Returns a new array the length of the input in which the ideographic space becomes ' ' and
 * full-width U+FF01 to U+FF5E drop to ASCII; other chars are copied as they are.
 */
package com.ellaza.nlp.qas.standard;

/**
 * 标准化处理：全角字符转为对应的半角字符，全角空格转为' '
 */
public class MapbarStandardization {

	public static char[] standardize(char[] chars) {
		char[] r = new char[chars.length];
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] == '\u3000') {
				r[i] = ' ';
			} else if ('\uFF01' <= chars[i] && chars[i] <= '\uFF5E') {
				// Example: U+FF21 minus 0xFEE0 gives 0x41, 'A'.
				r[i] = (char) (chars[i] - 0xFEE0);
			} else {
				r[i] = chars[i];
			}
		}
		return r;
	}
}
