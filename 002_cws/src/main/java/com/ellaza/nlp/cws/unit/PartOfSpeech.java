/*
 * Byte codes for parts of speech, stored in the POS fields of Word and Token.
 */
package com.ellaza.nlp.cws.unit;

public class PartOfSpeech {

	/** 未指定词性 */
	public final static byte unknown = 0;

	/** 名词 */
	public final static byte n = 1;

	/** 动词 */
	public final static byte v = 2;

	/** 形容词 */
	public final static byte adj = 3;

	/** 副词 */
	public final static byte adv = 4;
}
