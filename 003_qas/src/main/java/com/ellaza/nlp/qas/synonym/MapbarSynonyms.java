package com.ellaza.nlp.qas.synonym;

/**
 * The synonyms of one span (offset, length) of QASResult.text.
 */
public class MapbarSynonyms {
	/**
	 * -1 and null stand until the constructor sets all three.
	 */
	public int offset = -1;
	public int length = -1;
	public Synonym[] synonyms = null;

	public MapbarSynonyms(int offset, int length, Synonym[] synonyms) {
		this.offset = offset;
		this.length = length;
		this.synonyms = synonyms;
	}

	public static class Synonym {
		public String word = null;

		public Synonym(String word) {
			this.word = word;
		}
	}
}
