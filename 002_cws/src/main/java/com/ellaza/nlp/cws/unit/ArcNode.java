/*
 * Mutable span record for one word covering from to to; unset spans hold -1 and null.
 */
package com.ellaza.nlp.cws.unit;

public class ArcNode {
	/** 词的起始偏移量 */
	public int from = -1;

	/** 词的终止偏移量 */
	public int to = -1;

	/** 该区间对应的词 */
	public Word word = null;

	public ArcNode() {
		this.from = -1;
		this.to = -1;
		this.word = null;
	}

	public ArcNode(int from, int to, Word word) {
		this.from = from;
		this.to = to;
		this.word = word;
	}
}
