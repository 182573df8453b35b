/*
 * Tests query analysis, mostly with 北京市 as the context area. toStringResult lines are checked for
 * keyword, nearby and pattern-dictionary queries, and the tests cover the search area guessed from
 * the text, from-to addresses, synonyms and standard types and tags, keyword flags, and the CSV
 * launcher. The constants hold the fixed prefix of each pattern line, so each expectation shows
 * only the fields.
 */
package com.ellaza.nlp.qas;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ellaza.nlp.aas.area.MapbarAreaEntity;
import com.ellaza.nlp.qas.keyword.MapbarKeywordAnalyzer;
import com.ellaza.nlp.qas.query.MapbarSearchPattern;
import com.ellaza.nlp.qas.query.MapbarSearchQuery;
import com.ellaza.nlp.qas.query.MapbarSearchQueryAnalyzer;
import com.ellaza.util.tuples.Pair;
import com.ellaza.util.tuples.Triplet;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MapbarQASTest {
	private static final String KEYWORD = "SearchType:[KEYWORD]=Priority:[HIGH_PRIORITY]=QueryKind:[KEYWORD]=";
	private static final String LOW_KEYWORD = "SearchType:[KEYWORD]=Priority:[LOW_PRIORITY]=QueryKind:[KEYWORD]=";
	private static final String NEARBY = "SearchType:[NEARBY]=Priority:[HIGH_PRIORITY]=QueryKind:[NEARBY_CENTER]=";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * All these cases are analysed in 北京市.
	 */
	private static List<String> lines(String query) {
		return MapbarQAS.analysis(query, "北京市").toStringResult();
	}

	@Test
	public void keywordQueryWithItsBrand() {
		QASResult r = MapbarQAS.analysis("肯德基", "北京市");
		assertEquals(1, r.patterns.length);
		assertEquals(MapbarSearchPattern.SearchType.KEYWORD, r.patterns[0].searchType);
		assertEquals(Arrays.asList(KEYWORD + "[name:肯德基;]", "Brand=[:肯德基]"), r.toStringResult());
		// Empty text gives null rather than an empty result.
		assertNull(MapbarQAS.analysis("", "北京市"));
		assertNotNull(MapbarQASPackage.get());
	}

	@Test
	public void nearbyQueries() {
		// A nearby query gives a high-priority NEARBY line with centre and context, then a
		// low-priority keyword line that merges all fields; 餐馆 is standardized to 餐厅.
		assertEquals(Arrays.asList(NEARBY + "[district:海淀区;name:中关村;]=QueryKind:[NEARBY_CONTEXT]=[type:餐厅;]",
				LOW_KEYWORD + "[district:海淀区;name:中关村;type:餐厅;]"), lines("海淀区中关村附近餐馆"));
		// no address on either side: the centre is what stands before the nearby word
		assertEquals(Arrays.asList(NEARBY + "[name:国贸;]=QueryKind:[NEARBY_CONTEXT]=[type:宾馆酒店;]",
				LOW_KEYWORD + "[name:国贸;type:宾馆酒店;]", "Synonyms=[国贸:国际贸易中心]"), lines("国贸附近酒店"));
		// a final space after an address and an unknown word has no context after it
		assertEquals(Arrays.asList(KEYWORD + "[district:海淀区;street:中关村大街;name:望京;]"), lines("海淀区中关村大街望京\u3000"));
	}

	@Test
	public void patternsOfTheQueryDictionary() {
		QASResult r = MapbarQAS.analysis("海淀区加油站", "北京市");
		assertEquals(Arrays.asList(KEYWORD + "[district:海淀区;type:加油站;]"), r.toStringResult());
		MapbarSearchQuery query = r.patterns[0].query[0];
		// toString of a single query uses its own labelled format and refers to the result for the
		// token texts.
		assertEquals("关键字搜索内容：district：海淀区：type:加油站", query.toString(r));
		// the pattern -1 1000 -1 names tokens 0 and 2; the repeated -1 (在) is inserted after 我, and
		// the name after it moves on to 望京
		r = MapbarQAS.analysis("我在 望京", "北京市");
		assertArrayEquals(new byte[] { 0, 1, 3 }, r.patterns[0].query[0].name);
		assertEquals(Arrays.asList(KEYWORD + "[name:我:在:望京;]"), r.toStringResult());
	}

	@Test
	public void areaAndTagOrTypeNeedFittingNeighbours() {
		// an area or a type next to an unknown word is taken as a name
		assertEquals(Arrays.asList(KEYWORD + "[name:望京:海淀区;]"), lines("望京海淀区"));
		assertEquals(Arrays.asList(KEYWORD + "[name:川菜:望京;]"), lines("川菜望京"));
	}

	@Test
	public void searchArea() {
		// The text names 上海 while the context is 北京市: the area becomes 上海市, the flag is true, and
		// the third value is a question offering the name search in 北京市. Analysing that question
		// keeps 北京市 with false and an empty string.
		QASResult r = MapbarQAS.analysis("上海 川菜", "北京市");
		Triplet<MapbarAreaEntity, Boolean, String> area = r.generateMapbarSearchArea();
		assertEquals("上海市", area.one.name);
		assertTrue(area.two);
		assertEquals("在北京市找名称中含有\"上海 川菜\"的地点？", area.three);
		area = MapbarQAS.analysis(area.three, "北京市").generateMapbarSearchArea();
		assertEquals("北京市", area.one.name);
		assertFalse(area.two);
		assertEquals("", area.three);
		// the ideographic space is standardized to ' '
		assertEquals("上海市", MapbarQAS.analysis("上海\u3000川菜", "北京市").generateMapbarSearchArea().one.name);
		// the whole text names no area: each fallback loop looks up its own tokens
		MapbarAreaEntity[] areas = MapbarQAS.analysis("北京海淀", "北京市").areas;
		assertEquals(1, areas.length);
		assertEquals("海淀区", areas[0].name);
		// An area named in the text overrides a different context area.
		assertEquals("北京市", MapbarQAS.analysis("海淀区北京", "上海市").generateMapbarSearchArea().one.name);
		// A nearby query inside the context area keeps it, with false.
		area = MapbarQAS.analysis("海淀区中关村附近餐馆", "北京市").generateMapbarSearchArea();
		assertEquals("北京市", area.one.name);
		assertFalse(area.two);
	}

	@Test
	public void fromTo() {
		QASResult r = MapbarQAS.analysis("从西单到王府井", "北京市");
		assertEquals(MapbarSearchPattern.SearchType.FROMTO, r.patterns[0].searchType);
		// Each side is a pair of query kind and text.
		Pair<Pair<MapbarSearchQuery.QueryKind, String>, Pair<MapbarSearchQuery.QueryKind, String>> address = r.generateMapbarFromToAddress();
		assertEquals("西单", address.one.two);
		assertEquals("王府井", address.two.two);
		Triplet<MapbarSearchPattern.SearchType, MapbarSearchPattern.Priority, QASResult.SearchQuery[]> query = MapbarSearchQueryAnalyzer
				.generateMapbarSearchFromToQuery(r, MapbarSearchPattern.Priority.HIGH_PRIORITY);
		assertEquals(MapbarSearchPattern.SearchType.FROMTO, query.one);
		assertEquals(MapbarSearchPattern.Priority.HIGH_PRIORITY, query.two);
		assertEquals(MapbarSearchQuery.QueryKind.FROMTO_FROM, query.three[0].queryKind);
		assertEquals("西单", query.three[0].name);
		assertEquals(MapbarSearchQuery.QueryKind.FROMTO_TO, query.three[1].queryKind);
		assertEquals("王府井", query.three[1].name);
		// A query with no FROMTO pattern gives null from both calls.
		r = MapbarQAS.analysis("肯德基", "北京市");
		assertNull(r.generateMapbarFromToAddress());
		assertNull(MapbarSearchQueryAnalyzer.generateMapbarSearchFromToQuery(r, MapbarSearchPattern.Priority.LOW_PRIORITY));
	}

	@Test
	public void synonymsTypesTagsAndLevel() {
		// The synonyms are keyed by token text.
		HashMap<String, String[]> synonyms = MapbarQAS.analysis("国贸附近酒店", "北京市").generateSynonymsForSearcher();
		assertArrayEquals(new String[] { "国际贸易中心" }, synonyms.get("国贸"));
		// the entry of 国贸 names 北京市
		assertNull(MapbarQAS.analysis("国贸附近酒店", "上海市").generateSynonymsForSearcher());
		QASResult r = MapbarQAS.analysis("海淀区中关村附近餐馆", "北京市");
		// Token 3 (餐馆) has the standard type 餐厅; token 0 is an area and 4 lies past the tokens,
		// and both give null.
		assertEquals("餐厅", r.getStandardizationType(3));
		assertNull(r.getStandardizationType(0));
		assertNull(r.getStandardizationType(4));
		// The address span from 0 to 2 is expected at level 5; the span from 2 to 4 has no address
		// level.
		assertEquals(5, r.level(0, 2));
		assertEquals(-1, r.level(2, 4));
		assertEquals("四川菜", MapbarQAS.analysis("上海 川菜", "北京市").getStandardizationTags(2));
	}

	@Test
	public void keywordFlag() {
		// 附近 is flagged 1001 and the brand 肯德基 2000; unknown text and a lone space give -1.
		assertEquals(1001, MapbarKeywordAnalyzer.getKeywordFlag("附近"));
		assertEquals(2000, MapbarKeywordAnalyzer.getKeywordFlag("肯德基"));
		assertEquals(-1, MapbarKeywordAnalyzer.getKeywordFlag("望京"));
		assertEquals(-1, MapbarKeywordAnalyzer.getKeywordFlag(" "));
	}

	@Test
	public void launcher() throws Exception {
		File in = folder.newFile("in.csv");
		File out = new File(folder.getRoot(), "out.txt");
		Charset gbk = Charset.forName("GBK");
		// The input is GBK CSV of area and query. The blank line gives no output, and the quoted
		// query is read without its quotes.
		Files.write(in.toPath(), Arrays.asList("北京市,肯德基", "", "北京市,\"从西单到王府井\"", "北京市,国贸附近酒店"), gbk);
		MapbarQASLauncher.main(new String[] { in.getPath(), out.getPath() });
		List<String> lines = Files.readAllLines(out.toPath(), gbk);
		// Each input line is echoed and followed by its result lines, so the first five output
		// lines belong to the first two queries.
		assertEquals(Arrays.asList("北京市,肯德基", KEYWORD + "[name:肯德基;]", "Brand=[:肯德基]", "北京市,\"从西单到王府井\"",
				"SearchType:[FROMTO]=Priority:[HIGH_PRIORITY]=QueryKind:[FROMTO_FROM]=[name:西单;]=QueryKind:[FROMTO_TO]=[name:王府井;]"),
				lines.subList(0, 5));
		// The last line comes from the last query, the synonyms of 国贸.
		assertEquals("Synonyms=[国贸:国际贸易中心]", lines.get(lines.size() - 1));
	}
}
