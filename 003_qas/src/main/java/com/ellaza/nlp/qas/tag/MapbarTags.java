package com.ellaza.nlp.qas.tag;

/**
 * The standard tag words of one QASResult token (offset, length).
 */
public class MapbarTags {
	/**
	 * -1 and null stand until the constructor sets all three.
	 */
	public int offset = -1;
	public int length = -1;
	public Tag[] tags = null;

	public MapbarTags(int offset, int length, Tag[] tags) {
		this.offset = offset;
		this.length = length;
		this.tags = tags;
	}

	public static class Tag {
		public String word = null;

		public Tag(String word) {
			this.word = word;
		}
	}
}
