/*
 * Returns the Package object for these classes; the class cannot be instantiated.
 */
package com.ellaza.nlp.cws;

public class MapbarCWSPackage {
	private MapbarCWSPackage() {}
	
	public static Package get() {
		return MapbarCWSPackage.class.getPackage();
	}
}
