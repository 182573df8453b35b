/*
 * One token: start offset and char length in the source text, plus its word entry.
 */
package com.ellaza.nlp.cws;

import com.ellaza.nlp.cws.unit.Word;

public class CWSResultToken {
	public int offset = -1;
	
	public int length = -1;
	
	public Word word = null;
	
	protected CWSResultToken(int offset, int length, Word word) {
		this.offset = offset;
		this.length = length;
		this.word = word;
	}
}
