/*
 * One analysed segment of AASResult.text, located by offset and length, with an AASResultFlag code
 * and a score that callers set to 100 or 0. wk is compared against WordKind constants.
 */
package com.ellaza.nlp.aas;

import com.ellaza.nlp.cws.unit.Token;

/**
 * <code>AASResult<\code>的组成成分
 */
public class AASResultToken {// analysis state

	public byte	wk				= -1;

	public int	offset			= -1;

	public int	length			= -1;

	public int	coding			= -1;

	public int	flag			= -1;

	public float confidenceScore = 0;

	public String fullName = null;

	public AASResultToken parent = null;

	public Token[] phrase = null;

	public AASResultToken(int offset, int length, int flag, float confidenceScore) {
		this.offset = offset;
		this.length = length;
		this.flag = flag;
		this.confidenceScore = confidenceScore;
	}

}
