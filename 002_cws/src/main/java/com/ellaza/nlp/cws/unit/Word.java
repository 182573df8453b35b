/*
 * Dictionary entry holding log frequency, kind, part-of-speech code and, for phrases, component
 * tokens; defaults to basic, unknown.
 */
package com.ellaza.nlp.cws.unit;

public class Word {
	/** 词频的对数 */
	public double wf = 0.0;

	/** 词的类型，like basic,phrase,number,alphenumber */
	public byte wk = 0;

	/** 词的词性 */
	public byte POS = 0;

	/** 基本词组成的数组 */
	public Token[] phrase = null;

	public Word() {
		this.wf = 0.0;
		this.wk = WordKind.BASIC;
		this.POS = PartOfSpeech.unknown;
	}
}
