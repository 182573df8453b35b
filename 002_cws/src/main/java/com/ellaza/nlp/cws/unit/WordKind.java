package com.ellaza.nlp.cws.unit;

/**
 * 自然语言分词中输出的词级别的数据定义
 */
public class WordKind {

	/**
	 * 基本词
	 */
	public static final byte BASIC = 1;

	/**
	 * 词组
	 */
	public static final byte PHRASE = 2;

	/**
	 * 数字
	 */
	public static final byte NUMBER = 3;

	/**
	 * 字母
	 */
	public static final byte ALPHABET = 4;

	/**
	 * 标点
	 */
	public static final byte PUNCTUATION = 5;
}
