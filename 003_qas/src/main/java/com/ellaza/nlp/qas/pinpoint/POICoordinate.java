/*
 * A mutable longitude/latitude pair with public fields.
 */
package com.ellaza.nlp.qas.pinpoint;

public class POICoordinate {
	
	public double lat = 0;
	
	public double lon = 0;
	
	public POICoordinate(){
		
	}

	public POICoordinate(double lon, double lat){
		this.lon = lon;
		this.lat = lat;
	}
	
	public void clear(){
		this.lat = 0;
		this.lon = 0;
	}

	/**
	 * 是否包含有效坐标
	 */
	public boolean hasCoordinate(){
		// A component equal to exactly 0 counts as missing, so (116.4, 0) gives false.
		if(this.lon==0||this.lat==0){
			return false;
		}
		return true;
	}
	
}
