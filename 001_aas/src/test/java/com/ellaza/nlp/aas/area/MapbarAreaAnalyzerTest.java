/*
 * Tests the area dictionary. It looks areas up by full name, short name, GB code and Mapbar code,
 * checks the codings from 0 (中国) up to the maximum, and checks the same-area and ancestor
 * relations between entities.
 */
package com.ellaza.nlp.aas.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapbarAreaAnalyzerTest {

	@Test
	public void lookups() {
		MapbarAreaEntity beijing = MapbarAreaAnalyzer.getMapbarAreaEntity("北京");
		assertEquals("北京市", beijing.name);
		assertTrue(beijing.isCity);
		assertEquals(1, beijing.flag);
		// The full name, the GB code and the Mapbar code all lead to the same entity as the short
		// name 北京.
		assertEquals(beijing.coding, MapbarAreaAnalyzer.getMapbarAreaEntity("北京市").coding);
		assertEquals(beijing.coding, MapbarAreaAnalyzer.getMapbarAreaEntity("110000").coding);
		assertEquals(beijing.coding, MapbarAreaAnalyzer.getMapbarAreaEntity(beijing.MapbarCode).coding);
		// The bare lookup does not resolve 朝阳; MapbarAreaDAT resolves it once a parent area is
		// given.
		assertNull(MapbarAreaAnalyzer.getMapbarAreaEntity("朝阳"));
		assertNull(MapbarAreaAnalyzer.getMapbarAreaEntity("望京"));
		assertNull(MapbarAreaAnalyzer.getMapbarAreaEntity(""));

		MapbarAreaEntity chaoyang = MapbarAreaDAT.getInstance().getMapbarAreaEntity("朝阳".toCharArray(), beijing);
		assertEquals("朝阳区", chaoyang.name);
		assertEquals("北京市", chaoyang.city);
		// The same short name gives 朝阳市 under 辽宁, where under 北京市 it gave 朝阳区.
		assertEquals("朝阳市", MapbarAreaDAT.getInstance().getMapbarAreaEntity("朝阳".toCharArray(), MapbarAreaAnalyzer.getMapbarAreaEntity("辽宁")).name);

		// Codings run from 0 to max - 1. The length of 中国 (its descendant count) is max - 1, so
		// every other area lies under it, and max itself gives null.
		short max = MapbarAreaAnalyzer.getMapbarAreaMaxCoding();
		assertEquals("中国", MapbarAreaAnalyzer.getMapbarAreaEntityByCoding((short) 0).name);
		assertEquals(max - 1, MapbarAreaAnalyzer.getMapbarAreaEntity("中国").length);
		assertNull(MapbarAreaAnalyzer.getMapbarAreaEntityByCoding(max));
	}

	@Test
	public void sameAreaAndChildNode() {
		MapbarAreaEntity beijing = MapbarAreaAnalyzer.getMapbarAreaEntity("北京");
		MapbarAreaEntity haidian = MapbarAreaAnalyzer.getMapbarAreaEntity("海淀区");
		MapbarAreaEntity shanghai = MapbarAreaAnalyzer.getMapbarAreaEntity("上海市");
		// 京 is another key of the 北京市 entity.
		assertTrue(MapbarAreaAnalyzer.isSameArea(beijing, MapbarAreaAnalyzer.getMapbarAreaEntity("京")));
		assertFalse(MapbarAreaAnalyzer.isSameArea(beijing, shanghai));
		assertFalse(MapbarAreaAnalyzer.isSameArea(beijing, null));
		// The first argument is the ancestor. The relation is strict (an area is not its own
		// child) and may skip levels, as 中国 over 海淀区 shows.
		assertTrue(MapbarAreaAnalyzer.isChildNode(beijing, haidian));
		assertFalse(MapbarAreaAnalyzer.isChildNode(haidian, beijing));
		assertFalse(MapbarAreaAnalyzer.isChildNode(beijing, beijing));
		assertFalse(MapbarAreaAnalyzer.isChildNode(shanghai, haidian));
		assertTrue(MapbarAreaAnalyzer.isChildNode(MapbarAreaAnalyzer.getMapbarAreaEntity("中国"), haidian));
	}
}
