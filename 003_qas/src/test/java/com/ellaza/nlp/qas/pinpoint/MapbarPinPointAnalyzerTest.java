/*
 * Tests the pinpoint analyzer. A name with an optional city gives a point with one centre
 * coordinate, or a line (a road) with its coordinates and named hot points. An unknown name, a
 * name outside the given city or a null name gives null.
 */
package com.ellaza.nlp.qas.pinpoint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MapbarPinPointAnalyzerTest {

	@Test
	public void analysis() {
		MapbarPinPointAnalyzer analyzer = new MapbarPinPointAnalyzer();
		// A null city matches the name anywhere.
		MapbarPinPoint point = analyzer.analysis("天安门", null);
		assertTrue(point.isPoint());
		assertEquals(116.397477, point.getCenterCoordinate().lon, 0.0);
		assertEquals(39.908692, point.getCenterCoordinate().lat, 0.0);
		// toString renders the centre as (lon,lat).
		assertEquals("(116.397477,39.908692)", point.toString());

		MapbarPinPoint line = analyzer.analysis("长安街", "北京市");
		assertEquals(MapbarPinPointType.LINE, line.getPinPointType());
		// Each hot point is itself a pinpoint with a name and a centre.
		assertTrue(line.isUnloopRoad());
		assertFalse(line.isLoopRoad());
		assertEquals("北京市", line.getCity());
		assertEquals(4, line.getCoordinate().length);
		assertEquals(39.913423, line.getCoordinate()[1].lat, 0.0);
		assertEquals(2, line.getHotPoint().length);
		assertEquals("天安门", line.getHotPoint()[0].getName());
		assertEquals("西单", line.getHotPoint()[1].getName());
		assertEquals(116.374314, line.getHotPoint()[1].getCenterCoordinate().lon, 0.0);
		assertEquals("(116.374314,39.913423)", line.getHotPoint()[1].toString());

		assertEquals("外滩", analyzer.analysis("外滩", "上海市").getName());
		// 外滩 is found in 上海市 but not in 北京市.
		assertNull(analyzer.analysis("外滩", "北京市"));
		assertNull(analyzer.analysis("望京", null));
		assertNull(analyzer.analysis((String) null, "北京市"));
	}
}
