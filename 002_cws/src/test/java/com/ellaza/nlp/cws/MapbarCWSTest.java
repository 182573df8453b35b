/*
 * Tests Chinese word segmentation. Dictionary words stay whole, digit and letter runs split where
 * the char kind changes, and punctuation can be filtered out of the array and string views. It
 * also tests searcher views that break a phrase into its parts within a char range, the half-word
 * check, and main, which segments each line of stdin.
 */
package com.ellaza.nlp.cws;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class MapbarCWSTest {

	@Test
	public void segmentAndViews() {
		CWSResult r = MapbarCWS.segment("我在北京，你在上海。ABC123");
		assertArrayEquals(new String[] { "我", "在", "北京", "，", "你", "在", "上海", "。", "ABC", "123" }, r.toArray());
		// Word kinds expected: 5 for the comma, 4 for the letter run ABC and 3 for the digit run
		// 123.
		assertEquals(5, r.tokens[3].word.wk);
		assertEquals(4, r.tokens[8].word.wk);
		assertEquals(3, r.tokens[9].word.wk);
		assertArrayEquals(new String[] { "我", "在", "北京", "你", "在", "上海", "ABC", "123" }, r.toArrayWithoutPunctuation());
		// The default string view joins all tokens, punctuation included, with tabs; the filtered
		// view takes its own separator.
		assertEquals("我 在 北京 ， 你 在 上海 。 ABC 123".replace(' ', '\t'), r.toString());
		assertEquals("我|在|北京|你|在|上海|ABC|123", r.toStringWithoutPunctuation('|'));
		// Empty text, null text and an empty char array each give zero tokens and no exception.
		assertEquals(0, MapbarCWS.segment("").tokens.length);
		assertEquals(0, MapbarCWS.segment((String) null).tokens.length);
		assertEquals(0, MapbarCWS.segment(new char[0]).tokens.length);
		assertNotNull(MapbarCWSPackage.get());
	}

	@Test
	public void dictionaryWordsAndNumberRunsAreOneTokenEach() {
		CWSResult r = MapbarCWS.segment("北京市海淀区中关村大街27号".toCharArray());
		assertArrayEquals(new String[] { "北京市", "海淀区", "中关村大街", "27", "号" }, r.toArray());
		// a phrase (kind 2) is given in its parts to the searcher
		assertArrayEquals(new String[] { "北京市", "海淀区", "中关村", "大街", "27", "号" }, r.toArrayWithoutPunctuationForSearcher());
		// from 3 to 11: the tokens that lie wholly inside, the scan ending at 27, which reaches past 11
		assertArrayEquals(new String[] { "海淀区", "中关村", "大街" }, r.toArrayWithoutPunctuationForSearcher(3, 11));
		// The string form over the same range ends at the same place but keeps the phrase 中关村大街
		// whole.
		assertEquals("海淀区:中关村大街", r.toStringWithoutPunctuationForSearcher(':', 3, 11));
	}

	@Test
	public void numberAndLetterRunsSplitWhereTheKindChanges() {
		assertArrayEquals(new String[] { "A", "1", "B", "22", "CD" }, MapbarCWS.segment("A1B22CD").toArray());
		// a leading punctuation mark stands alone, and each space is punctuation
		CWSResult r = MapbarCWS.segment("，上海 川菜");
		assertArrayEquals(new String[] { "，", "上海", " ", "川菜" }, r.toArray());
		assertArrayEquals(new String[] { "上海", "川菜" }, r.toArrayWithoutPunctuation());
		assertEquals("上海\t川菜", r.toStringWithoutPunctuation());
		// punctuation alone leaves nothing
		assertEquals("", MapbarCWS.segment("，。").toStringWithoutPunctuation());
	}

	@Test
	public void halfWord() {
		// The two-char strings count as half words, while the three-char word 海淀区, the letters ABC
		// and null do not.
		assertTrue(MapbarCWS.isHalfWord("中关"));
		assertTrue(MapbarCWS.isHalfWord("北京"));
		assertFalse(MapbarCWS.isHalfWord("海淀区"));
		assertFalse(MapbarCWS.isHalfWord("ABC"));
		assertFalse(MapbarCWS.isHalfWord((String) null));
		char[] text = "在中关村".toCharArray();
		// Chars 1 and 3 of 在中关村 mark a half word; 1 and 5 reach past the four chars and are
		// expected to give false.
		assertTrue(MapbarCWS.isHalfWord(text, 1, 3));
		assertFalse(MapbarCWS.isHalfWord(text, 1, 5));
	}

	/**
	 * main reads stdin to its end, and the timeout stops the test if it blocks.
	 */
	@Test(timeout = 10000)
	public void mainSegmentsEveryLineAndEndsWithTheInput() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream("北京市海淀区\n上海市浦东新区\n".getBytes(StandardCharsets.UTF_8)));
			System.setOut(new PrintStream(bytes, true, "UTF-8"));
			MapbarCWS.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		String printed = bytes.toString("UTF-8");
		// Each input line is printed as its tokens joined by tabs.
		assertTrue(printed, printed.contains("北京市\t海淀区"));
		assertTrue(printed, printed.contains("上海市\t浦东新区"));
	}
}
