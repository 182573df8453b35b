/*
 * Builds a lookup key from a query and an optional area, then returns the place stored under it in
 * the shared pin point trie, or null.
 */
package com.ellaza.nlp.qas.pinpoint;

public class MapbarPinPointAnalyzer {
	
	private static MapbarPinPointDAT PIN_POINT_DAT = MapbarPinPointDAT.getInstance();
	
	
	public MapbarPinPoint analysis(String query, String area){
		if(query==null){
			return null;
		}
		if(area==null){
			return analysis(query.toCharArray(), null);
		}else{
			return analysis(query.toCharArray(), area.toCharArray());
		}
	}
	
	public MapbarPinPoint analysis(char[] query, char[] area){
		if(query==null||query.length==0){
			return null;
		}
		if(area==null||area.length==0){
			return PIN_POINT_DAT.getMapbarPinPoint(query);
		}else{
			// The area text goes after the query, so query "AB" with area "X" looks up "ABX", the
			// same order as the name+city keys the loader stores.
			char[] key = new char[query.length+area.length];
			System.arraycopy(query, 0, key, 0, query.length);
			System.arraycopy(area, 0, key, query.length, area.length);
			return PIN_POINT_DAT.getMapbarPinPoint(key);
		}
	}

}
