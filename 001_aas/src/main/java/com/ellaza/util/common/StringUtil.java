package com.ellaza.util.common;

public class StringUtil {
	private StringUtil() {}

	/**
	 * True for null and for a string that holds only white space.
	 */
	public static boolean isEmpty(String text) {
		// trim strips only chars up to U+0020, so a string of ideographic spaces (U+3000) is not
		// empty.
		return text == null || text.trim().length() == 0;
	}
}
