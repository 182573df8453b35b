/*
 * Describes one analysed span of the standardized text by offset and length, and stores its
 * category code in flag. It also holds a sort order, phrase tokens, a full name and a confidence
 * score.
 */
package com.ellaza.nlp.qas;

import com.ellaza.nlp.cws.unit.Token;
import com.ellaza.nlp.qas.query.MapbarSearchPattern;

public class QASResultToken {
	public int wk = -1;
	public int offset = -1;//在text中的偏移量
	public int length = -1;//长度
	public int flag = -1;//分析结果的类型
	public MapbarSearchPattern.SortBy sort = null;//排序
	public Token[] phrase = null;
	public String fullName = null;//完整的名字
	public float confidenceScore = 0.0f;

	public QASResultToken(int offset, int length, float confidenceScore) {
		this.offset = offset;
		this.length = length;
		this.confidenceScore = confidenceScore;
	}
}
