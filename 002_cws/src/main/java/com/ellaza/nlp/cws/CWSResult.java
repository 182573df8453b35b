/*
 * Holds the result of one segmentation run, the input chars plus an ordered token array that
 * points into them, and renders it as string arrays or separator-joined strings. Each method reads
 * tokens by offset and length straight from text. The punctuation-free variants size their output
 * from the stored punctuation count, and the searcher variants split phrase words into their parts
 * and can be limited to a char range.
 */
package com.ellaza.nlp.cws;

import com.ellaza.nlp.cws.unit.WordKind;

public class CWSResult {
	private static final char SEPARATOR = '\t';
	private static final String EMPTY = "";
	
	// number of punctuation tokens (word kind 5)
	private int counter = 0;
	
	/**
	 * Stored as given by the constructor; every token's offset and length index into it.
	 */
	public char[] text = null;
	
	/**
	 * In offset order as built by the segmenter; the range methods stop at the first token past
	 * the range and rely on that order.
	 */
	public CWSResultToken[] tokens = null;
	
	/**
	 * counter must equal the number of PUNCTUATION tokens, because the punctuation-free methods
	 * size their output arrays from it.
	 */
	protected CWSResult(char[] text, CWSResultToken[] tokens, int counter) {
		this.text = text;
		this.tokens = tokens;
		this.counter = counter;
	}
	
	public final String[] toArray() {
		String[] items = new String[tokens.length];
		for(int index = 0; index < items.length; index++) {
			char[] chars = new char[tokens[index].length];
			System.arraycopy(text, tokens[index].offset, chars, 0, chars.length);
			items[index] = new String(chars);
		}
		
		return items;
	}
	
	public final String[] toArrayWithoutPunctuation() {
		String[] items = new String[tokens.length - counter];
		// Shadows the field and counts punctuation seen so far, so index - counter is the next
		// free slot: for tokens [a, ',', b], b lands at 2 - 1 = 1.
		int counter = 0;
		for(int index = 0; index < tokens.length; index++) {
			if(tokens[index].word.wk == WordKind.PUNCTUATION) {
				counter++;
			}
			else {
				char[] chars = new char[tokens[index].length];
				System.arraycopy(text, tokens[index].offset, chars, 0, chars.length);
				items[index - counter] = new String(chars);
			}
		}
		
		return items;
	}
	
	/**
	 * Two passes: the first counts output slots so the array is sized exactly, the second fills it
	 * in the same order; a phrase word takes one slot per part.
	 */
	public final String[] toArrayWithoutPunctuationForSearcher() {
		String[] items = null;
		int counter = 0;
		int tokenCounter = 0;
		for(int index = 0; index < tokens.length; index++) {
			if(tokens[index].word.wk != WordKind.PUNCTUATION) {
				if(tokens[index].word.wk == WordKind.PHRASE) {
					tokenCounter += tokens[index].word.phrase.length;
				}
				else {
					tokenCounter++;
				}
			}
		}
		items = new String[tokenCounter];
		for(int index = 0; index < tokens.length; index++) {
			if(tokens[index].word.wk != WordKind.PUNCTUATION) {
				if(tokens[index].word.wk == WordKind.PHRASE) {
					for(int i = 0; i < tokens[index].word.phrase.length; i++) {
						char[] chars = new char[tokens[index].word.phrase[i].length];
						// Phrase part offsets are relative to the token start, so they are added
						// to the token's offset in text.
						System.arraycopy(text, tokens[index].offset + tokens[index].word.phrase[i].offset, chars, 0, chars.length);
						items[counter++] = new String(chars);
					}
				}
				else {
					char[] chars = new char[tokens[index].length];
					System.arraycopy(text, tokens[index].offset, chars, 0, chars.length);
					items[counter++] = new String(chars);
				}
			}
		}
		
		return items;
	}
	
	/**
	 * Only tokens starting at or after from and ending at or before to are used: with from 3 and
	 * to 5, a token at 3 of length 2 is kept since 3 + 2 is not above 5.
	 */
	public final String[] toArrayWithoutPunctuationForSearcher(int from, int to) {
		String[] items = null;
		int counter = 0;
		int tokenCounter = 0;
		for(int index = 0; index < tokens.length; index++) {
			if(tokens[index].offset >= from) {
				if(tokens[index].offset + tokens[index].length > to) {
					break;
				}
				else if(tokens[index].word.wk != WordKind.PUNCTUATION) {
					if(tokens[index].word.wk == WordKind.PHRASE) {
						tokenCounter += tokens[index].word.phrase.length;
					}
					else {
						tokenCounter++;
					}
				}
			}
		}
		items = new String[tokenCounter];
		for(int index = 0; index < tokens.length; index++) {
			if(tokens[index].offset >= from) {
				if(tokens[index].offset + tokens[index].length > to) {
					break;
				}
				else if(tokens[index].word.wk != WordKind.PUNCTUATION) {
					if(tokens[index].word.wk == WordKind.PHRASE) {
						for(int i = 0; i < tokens[index].word.phrase.length; i++) {
							char[] chars = new char[tokens[index].word.phrase[i].length];
							System.arraycopy(text, tokens[index].offset + tokens[index].word.phrase[i].offset, chars, 0, chars.length);
							items[counter++] = new String(chars);
						}
					}
					else {
						char[] chars = new char[tokens[index].length];
						System.arraycopy(text, tokens[index].offset, chars, 0, chars.length);
						items[counter++] = new String(chars);
					}
				}
			}
		}
		
		return items;
	}
	
	/**
	 * Joins whole non-punctuation tokens in the range without splitting phrases; no separator is
	 * written before a token that starts exactly at from.
	 */
	public final String toStringWithoutPunctuationForSearcher(char separator, int from, int to) {
		if(tokens.length == 0) {
			return EMPTY;
		}
		
		StringBuilder sb = new StringBuilder();
		for(int index = 0; index < tokens.length; index++) {
			if(tokens[index].offset >= from) {
				if(tokens[index].offset + tokens[index].length > to) {
					break;
				}
				else if(tokens[index].word.wk != WordKind.PUNCTUATION) {
					sb = tokens[index].offset == from ? sb : sb.append(separator);
					sb.append(text, tokens[index].offset, tokens[index].length);
				}
			}
		}
		
		return sb.toString();
	}
	
	@Override
	public final String toString() {
		return toString(SEPARATOR);
	}
	
	public final String toStringWithoutPunctuation() {
		return toStringWithoutPunctuation(SEPARATOR);
	}
	
	/**
	 * Assumes the tokens cover text end to end, so the result holds every char plus one separator
	 * between neighbours: abc split as ab|c gives 3 + 2 - 1 = 4 chars, ab, separator, c.
	 */
	public final String toString(char separator) {
		if(tokens.length == 0) {
			return EMPTY;
		}
		
		char[] chars = new char[text.length + tokens.length - 1];
		System.arraycopy(text, tokens[0].offset, chars, 0, tokens[0].length);
		int j = tokens[0].length;
		for(int i = 1; i < tokens.length; i++) {
			chars[j++] = separator;
			System.arraycopy(text, tokens[i].offset, chars, j, tokens[i].length);
			j += tokens[i].length;
		}
		
		return new String(chars);
	}
	
	public final String toStringWithoutPunctuation(char separator) {
		if(tokens.length == 0 || tokens.length == counter) {
			return EMPTY;
		}
		
		int offset = 0;
		int index = 0;
		// each single-char punctuation token drops its char and one separator
		char[] chars = new char[text.length + tokens.length - 1 - counter - counter];
		// Skips leading punctuation and copies the first other token with no separator before it.
		while(offset < chars.length) {
			if(tokens[index].word.wk != WordKind.PUNCTUATION) {
				System.arraycopy(text, tokens[index].offset, chars, offset, tokens[index].length);
				offset = tokens[index].length;
				index++;
				break;
			}
			index++;
		}
		
		for(int i = index; i < tokens.length; i++) {
			if(tokens[i].word.wk != WordKind.PUNCTUATION) {
				chars[offset++] = separator;
				System.arraycopy(text, tokens[i].offset, chars, offset, tokens[i].length);
				offset += tokens[i].length;
			}
		}
		
		return new String(chars);
	}
}
