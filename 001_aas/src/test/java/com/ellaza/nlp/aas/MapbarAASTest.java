/*
 * Tests address analysis with 北京市 as the context area: how text becomes flagged tokens with
 * confidences, the address level, the address spans recognised, the geocoding and logic checks,
 * and the city list. It also tests dictionary flag lookups with and without an area, the round
 * trip of the char coding, and the console main. The two helpers turn results into short strings
 * and shared assertions, so each test compares one line of text.
 */
package com.ellaza.nlp.aas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ellaza.nlp.aas.index.MapbarAASDAT;
import com.ellaza.nlp.aas.util.MapbarAASUtil;
import com.ellaza.util.tuples.Pair;
import com.ellaza.util.tuples.Triplet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.Test;

public class MapbarAASTest {

	/**
	 * Writes each token as text/flag, leaving out the confidence (the third value), so a test can
	 * check flags alone in one string.
	 */
	private static String flags(AASResult r) {
		StringBuilder sb = new StringBuilder();
		for (Triplet<String, Integer, Float> t : r.toArray()) {
			sb.append(t.one).append('/').append(t.two).append(' ');
		}
		return sb.toString().trim();
	}

	/**
	 * Every analysis here is expected to name exactly one city, scored 99.9.
	 */
	private static void assertCities(AASResult r, String city) {
		ArrayList<Pair<String, Float>> cities = r.listCityName();
		assertEquals(1, cities.size());
		assertEquals(city, cities.get(0).one);
		assertEquals(99.9F, cities.get(0).two, 0.001F);
	}

	@Test
	public void analysisAndViews() {
		AASResult r = MapbarAAS.analysis("北京市海淀区中关村大街27号", "北京市");
		// toString joins text/flag/confidence for each token with tabs.
		assertEquals("北京市/1/100\t海淀区/3/100\t中关村大街/6/100\t27/104/100\t号/105/100", r.toString());
		assertEquals(5, r.level());
		assertArrayEquals(new String[] { "北京市海淀区中关村大街27号" }, r.recognise());
		assertTrue(r.isCallGeocoding());
		assertTrue(r.isLogical());
		assertCities(r, "北京市");

		// Empty text gives level -1, no tokens and an empty string.
		AASResult empty = MapbarAAS.analysis("", "北京市");
		assertEquals(-1, empty.level());
		assertEquals(0, empty.toArray().size());
		assertEquals("", empty.toString());
		// a gap between two address tokens ends the first address
		AASResultToken[] tokens = { new AASResultToken(0, 3, 1, 100), new AASResultToken(4, 3, 3, 100) };
		assertArrayEquals(new String[] { "北京市", "海淀区" }, new AASResult("北京市", "北京市 海淀区".toCharArray(), tokens).recognise());
		assertNotNull(MapbarAASPackage.get());
	}

	@Test
	public void unitsAndSuffixes() {
		AASResult r = MapbarAAS.analysis("朝阳区望京小区3号楼2单元501室", "北京市");
		assertEquals("朝阳区/3 望京小区/44 3/112 号楼/113 2/106 单元/107 501/108 室/109", flags(r));
		// The second token, 望京小区, is expected at confidence 50.
		assertEquals(50.0F, r.toArray().get(1).three, 0.0F);
		assertEquals(7, r.level());
		// This unit address at level 7 does not call geocoding, while the level 5 street address
		// above does.
		assertFalse(r.isCallGeocoding());
		// a place or a street after a unit keeps the finer level
		assertEquals(7, MapbarAAS.analysis("望京小区3号楼中关村", "北京市").level());
		assertEquals(7, MapbarAAS.analysis("望京小区3号楼中关村大街", "北京市").level());
	}

	@Test
	public void cityOfAnAddressOutsideTheArea() {
		// Without an area argument, the city still comes from the text.
		assertCities(MapbarAAS.analysis("上海市浦东新区世纪大道100号"), "上海市");
		AASResult r = MapbarAAS.analysis("上海市浦东新区世纪大道100号", "北京市");
		assertCities(r, "上海市");
		// 世纪大道 lies outside 北京市, so it is not an address there; the number then has nothing to
		// follow and is cleared by validate
		assertEquals("上海市/1 浦东新区/3 世纪大道/-1 100/-1 号/-1", flags(r));
		// 海淀区 is not in 上海市, so the text is not logical.
		assertFalse(MapbarAAS.analysis("上海市海淀区").isLogical());
		// a coarser name after the district is checked against the district
		assertTrue(MapbarAAS.analysis("北京市海淀区北京").isLogical());
	}

	@Test
	public void unitRelabelling() {
		// both numbers joined by a separator in front of one unit are labelled
		assertEquals("中关村大街/6 3/104 与/115 5/104 号/105", flags(MapbarAAS.analysis("中关村大街3与5号")));
		// a unit with no number before it is cleared
		assertEquals("中关村大街/6 号/-1", flags(MapbarAAS.analysis("中关村大街号")));
		// a number with no address before it is cleared, and so is what follows it
		assertEquals("27/-1 号/-1", flags(MapbarAAS.analysis("27号")));
	}

	@Test
	public void suffixTakesBackOneOrTwoUnknownTokens() {
		// 望京西 followed by 小区 becomes a single token, while 小区 after the known district 海淀区 stays
		// alone and is cleared.
		assertEquals("望京西小区/44", flags(MapbarAAS.analysis("望京西小区")));
		assertEquals("海淀区/3 小区/-1", flags(MapbarAAS.analysis("海淀区小区")));
		// Here the suffix takes back nothing: all four tokens stay unflagged.
		assertEquals("我/-1 在/-1 望京/-1 小区/-1", flags(MapbarAAS.analysis("我在望京小区")));
	}

	@Test
	public void logical() {
		assertTrue(MapbarAAS.isLogical("海淀", "北京"));
		assertTrue(MapbarAAS.isLogical("北京市", "海淀区"));
		assertFalse(MapbarAAS.isLogical("浦东新区", "北京市"));
		// 朝阳 is mainly the short name of 朝阳区 in 北京市
		assertTrue(MapbarAAS.isLogical("朝阳", "北京"));
		assertFalse(MapbarAAS.isLogical("朝阳", "辽宁"));
		assertFalse(MapbarAAS.isLogical("望京", "北京"));
		// A null name is never logical.
		assertFalse(MapbarAAS.isLogical(null, "北京"));
	}

	@Test
	public void resultFlag() {
		MapbarAASDAT dat = MapbarAASDAT.getInstance();
		// Only whole entries have a flag: the partial key 海 and the unknown 望京 give -1.
		assertEquals(3, dat.getAASResultFlag("海淀区"));
		assertEquals(105, dat.getAASResultFlag("号"));
		assertEquals(-1, dat.getAASResultFlag("望京"));
		assertEquals(-1, dat.getAASResultFlag("海"));
		// With an area, an entry bound to another area gives -1: 世纪大道 has flag 6 in 上海市 and -1 in
		// 北京市.
		assertEquals(6, dat.getAASResultFlag("世纪大道", "上海市"));
		assertEquals(-1, dat.getAASResultFlag("世纪大道", "北京市"));
	}

	@Test
	public void codingIsTheInverseOfDecoding() {
		// The chars are taken from the edges of the coded ranges; each one must decode back to
		// itself.
		for (char c : new char[] { 'a', '\u2000', '\u206F', '\u2150', '\u3000', '\u4E00', '\u9FA5', '\uFF00', '\uFFEF' }) {
			assertEquals(c, MapbarAASUtil.decoding(MapbarAASUtil.coding(c)));
		}
		// U+4E00 codes to 496 and U+FFEF to 21637. A char outside the ranges, such as U+0100,
		// gives -1, and so does decoding 21638.
		assertEquals(496, MapbarAASUtil.coding('\u4E00'));
		assertEquals(21637, MapbarAASUtil.coding('\uFFEF'));
		assertEquals(-1, MapbarAASUtil.coding('\u0100'));
		assertEquals(-1, MapbarAASUtil.decoding(21638));
	}

	/**
	 * main reads stdin until it ends, and the timeout stops the test if it blocks instead.
	 */
	@Test(timeout = 10000)
	public void mainAnalysesEveryLineAndEndsWithTheInput() throws Exception {
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			System.setIn(new ByteArrayInputStream("北京市海淀区中关村大街27号\n朝阳区望京小区3号楼2单元501室\n".getBytes(StandardCharsets.UTF_8)));
			System.setOut(new PrintStream(bytes, true, "UTF-8"));
			MapbarAAS.main(new String[0]);
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		String printed = bytes.toString("UTF-8");
		// The labelled output must show level 5 for the first line, the address extracted from the
		// second line, and 北京市 with its score.
		assertTrue(printed, printed.contains("获得地址精确级别：5"));
		assertTrue(printed, printed.contains("文本中提取的地址：朝阳区望京小区3号楼2单元501室"));
		assertTrue(printed, printed.contains("北京市  99.9"));
	}
}
