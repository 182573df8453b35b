package com.ellaza.nlp.qas.type;

/**
 * The standard type words of one QASResult token (offset, length).
 */
public class MapbarTypes {
	public int offset = -1;
	public int length = -1;
	public Type[] types = null;

	public MapbarTypes(int offset, int length, Type[] types) {
		this.offset = offset;
		this.length = length;
		this.types = types;
	}

	public static class Type {
		public String word = null;

		public Type(String word) {
			this.word = word;
		}
	}
}
