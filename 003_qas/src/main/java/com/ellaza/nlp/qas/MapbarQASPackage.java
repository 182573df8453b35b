/*
 * Exposes the runtime Package object of this package through one static method.
 */
package com.ellaza.nlp.qas;

/**
 * 产生QAS的包
 */
public class MapbarQASPackage {
	private MapbarQASPackage(){}

	/**
	 * 返回QAS的包
	 * @return 返回QAS的包
	 */
	public static Package get() {
		return MapbarQASPackage.class.getPackage();
	}
}
