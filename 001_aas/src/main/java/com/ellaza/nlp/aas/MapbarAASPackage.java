/*
 * Returns the Package object of this package; it cannot be instantiated.
 */
package com.ellaza.nlp.aas;

public class MapbarAASPackage {

	private MapbarAASPackage() {
	}

	public static Package get() {
		return MapbarAASPackage.class.getPackage();
	}

}
