/*
 * Holds a text offset and the second bound its caller supplies.
 */
package com.ellaza.nlp.qas.halfword;

public class MapbarHalfWord {
	public int offset = -1;
	public int length = -1;

	public MapbarHalfWord(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}
}
