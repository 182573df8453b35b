package com.ellaza.util.common;

import java.util.ArrayList;

public class CSVParserUtil {
	private CSVParserUtil() {}

	/**
	 * Splits one CSV record into its fields. A field in double quotes may hold commas, and a
	 * doubled quote inside it stands for one quote.
	 */
	public static String[] split(String line) {
		ArrayList<String> fields = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean quoted = false;
		// quoted tracks whether the scan is inside a quoted field; commas split only outside one.
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (quoted) {
				if (c != '"') {
					sb.append(c);
				} else if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
					sb.append('"');
					i++;
				} else {
					quoted = false;
				}
			} else if (c == '"') {
				quoted = true;
			} else if (c == ',') {
				fields.add(sb.toString());
				sb.setLength(0);
			} else {
				sb.append(c);
			}
		}
		// The last field is always added: an empty line gives one empty field, and a trailing
		// comma gives an extra empty one.
		fields.add(sb.toString());
		return fields.toArray(new String[fields.size()]);
	}
}
