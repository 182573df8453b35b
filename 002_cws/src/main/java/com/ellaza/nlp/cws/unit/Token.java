/*
 * One part of a phrase entry: offset and length inside the phrase, plus kind and part-of-speech
 * codes.
 */
package com.ellaza.nlp.cws.unit;

public class Token {
	
	/**
	 * 词元素在短语中的起始偏移量
	 */
	public byte offset = 0;

	/** 词元素长度 */
	public byte length = 0;
	
	/** 词元素级别 */
	public byte wk = WordKind.BASIC;

	/** 词元素的词性 */
	public byte POS = 0;
	
	public Token(){
		this.offset = 0;
		this.length = 0;
		this.wk = WordKind.BASIC;
		this.POS = PartOfSpeech.unknown;
	}
}
