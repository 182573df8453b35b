/*
 * Segments text into words through static methods. The input is cut after each punctuation char,
 * the shared dictionary index builds a word graph per span, and each graph writes its arcs into
 * one ArcNode array with a node per char position plus the end. adjustArcNode then walks those
 * arcs, tags punctuation, merges runs of single digits or letters and counts tokens, and
 * generateCWSResult follows the same arcs to build the CWSResult.
 */
package com.ellaza.nlp.cws;

import com.ellaza.nlp.cws.index.MapbarCWSDAT;
import com.ellaza.nlp.cws.unit.ArcNode;
import com.ellaza.nlp.cws.unit.WordGraph;
import com.ellaza.nlp.cws.unit.WordKind;
import com.ellaza.nlp.cws.util.CharacterUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class MapbarCWS {
	/**
	 * Shared result returned for null input, and for empty input in the char array variant.
	 */
	private static final CWSResult EMPTY = new CWSResult(new char[0], new CWSResultToken[0], 0);

	private static final MapbarCWSDAT MAPBAR_CWS_DAT = MapbarCWSDAT.getInstance();
	
	/**
	 * One ArcNode per position including the end, so an arc from i to j covers chars i to j - 1;
	 * only null becomes EMPTY here.
	 */
	public static final CWSResult segment(String text) {
		if(text == null) { 
			return EMPTY;
		}
		char[] charArray = text.toCharArray();
		ArcNode[] HMMWordGraph = new ArcNode[charArray.length + 1];
		for(int index = 0; index < HMMWordGraph.length; index++) {
			HMMWordGraph[index] = new ArcNode();
		}
		HMMWordGraph = segment(HMMWordGraph, charArray);
		int[] pair = adjustArcNode(HMMWordGraph, charArray);
		return generateCWSResult(charArray, HMMWordGraph, pair[0], pair[1]);
	}
	
	public static final CWSResult segment(char[] charArray) {
		if(charArray == null || charArray.length == 0) { 
			return EMPTY;
		}
		ArcNode[] HMMWordGraph = new ArcNode[charArray.length + 1];
		for(int index = 0; index < HMMWordGraph.length; index++) {
			HMMWordGraph[index] = new ArcNode();
		}
		HMMWordGraph = segment(HMMWordGraph, charArray);
		int[] pair = adjustArcNode(HMMWordGraph, charArray);
		return generateCWSResult(charArray, HMMWordGraph, pair[0], pair[1]);
	}
	
	public static boolean isHalfWord(String text) {
		if(text == null) { 
			return false;
		}
		
		// Surrounding whitespace is trimmed before the lookup.
		char[] charArray = text.trim().toCharArray();
		return MAPBAR_CWS_DAT.isHalfWord(charArray, 0, charArray.length);
	}
	
	public static boolean isHalfWord(char[] charArray, int begin, int end) {
		return MAPBAR_CWS_DAT.isHalfWord(charArray, begin, end);
	}
	
	/**
	 * Follows to links from node 0, so nodes absorbed by adjustArcNode are skipped; counter must
	 * match the chain length, and num becomes the result's punctuation count.
	 */
	private static CWSResult generateCWSResult(char[] charArray, ArcNode[] HMMWordGraph, int counter, int num) {
		CWSResultToken[] tokens = new CWSResultToken[counter];
		int i = 0, j = 0;
		while(i < tokens.length) {
			tokens[i] = new CWSResultToken(HMMWordGraph[j].from, HMMWordGraph[j].to - HMMWordGraph[j].from, HMMWordGraph[j].word);
			i++;
			j = HMMWordGraph[j].to;
		}
		
		return new CWSResult(charArray, tokens, num);
	}
	
	/**
	 * Cuts the text into spans that end just after a punctuation char: for ab,cd the comma at 2
	 * gives span 0 to 3, then the tail 3 to 5. The first char of a span is never tested, since j
	 * starts one past i.
	 */
	private static ArcNode[] segment(ArcNode[] HMMWordGraph, char[] charArray) {
		int i = 0, j = 1;
		while(j < charArray.length) {
			if(CharacterUtil.isPunctuation(charArray[j])) {
				segmentNSP(HMMWordGraph, charArray, i, j + 1);
				i = j + 1;
				j = i + 1;
			}
			else {
				j++;
			}
		}
		
		if(i < charArray.length) {
			segmentNSP(HMMWordGraph, charArray, i, charArray.length);
		}
		
		return HMMWordGraph;
	}
	
	private static ArcNode[] segmentNSP(ArcNode[] HMMWordGraph, char[] charArray, int from, int to) {
		WordGraph graph = MAPBAR_CWS_DAT.generateWordGraph(charArray, from, to);
		graph.generateArcNode(HMMWordGraph, from, to);
		
		return HMMWordGraph;
	}
	
	/**
	 * Walks arcs from node 0 until a node whose to is -1. Multi-char arcs count as one token, and
	 * a single-char punctuation arc is tagged and counted in both totals. Returns the token count,
	 * then the punctuation count.
	 */
	private static int[] adjustArcNode(ArcNode[] HMMWordGraph, char[] charArray) {
		boolean isNumber = false;
		boolean isAlphabet = false;
		int index = 0, offset = 0;
		int flag = 0;
		int counter = 0;
		while(HMMWordGraph[index].to != -1) {
			if(HMMWordGraph[index].to != (HMMWordGraph[index].from + 1)) {
				index = HMMWordGraph[index].to;
				isAlphabet = false;
				isNumber = false;
				counter++;
			}
			else {
				if(CharacterUtil.isPunctuation(charArray[HMMWordGraph[index].from])) {
					HMMWordGraph[index].word.wk = WordKind.PUNCTUATION;
					index = HMMWordGraph[index].to;
					isAlphabet = false;
					isNumber = false;
					counter++;
					flag++;
				}
				else {
					if(CharacterUtil.isNumber(charArray[index])) {
						if(isNumber) {
							// Extends the run's first arc and clears this one: for 123, node 0 is
							// tagged NUMBER, nodes 1 and 2 become -1 and node 0's to grows to 3,
							// leaving one token.
							HMMWordGraph[offset].to = HMMWordGraph[index].to;
							HMMWordGraph[index].from = -1;
							HMMWordGraph[index].to = -1;
						}
						else {
							isNumber = true;
							isAlphabet = false;
							HMMWordGraph[index].word.wk = WordKind.NUMBER;
							offset = index;
							counter++;
						}
						
						index = HMMWordGraph[offset].to;
					}
					else if(CharacterUtil.isAlphabet(charArray[index])) {
						if(isAlphabet) {
							HMMWordGraph[offset].to = HMMWordGraph[index].to;
							HMMWordGraph[index].from = -1;
							HMMWordGraph[index].to = -1;
						}
						else {
							isNumber = false;
							isAlphabet = true;
							HMMWordGraph[index].word.wk = WordKind.ALPHABET;
							offset = index;
							counter++;
						}
						
						index = HMMWordGraph[offset].to;
					}
					else {
						index = HMMWordGraph[index].to;
						isAlphabet = false;
						isNumber = false;
						counter++;
					}
				}
			}
		}
		
		return new int[]{ counter, flag};
	}
	
	/**
	 * Prints a prompt, segments each line read from standard input, prints it tab-separated, and
	 * stops at end of input.
	 */
	public static void main(String args[]) throws Exception {
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		while(true) {
			System.out.println("请输入待分词文本:");
			String line = br.readLine();
			if(line == null) {
				break;
			}
			CWSResult result = segment(line);
			System.out.println(result.toString());
		}
	}
}
