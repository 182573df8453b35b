/*
 * A pin point of type POINT with one coordinate built from the constructor's lon and lat; it has
 * no hot points and prints as "(lon,lat)".
 */
package com.ellaza.nlp.qas.pinpoint;

/**
 * 点类，同画点 
 */
public class MapbarPinPointPoint extends MapbarPinPoint {

	public MapbarPinPointPoint(){
		this(0,0);
	}
	
	public MapbarPinPointPoint(double lon,double lat){
		this.type = MapbarPinPointType.POINT;
		this.points = new POICoordinate[1];
		this.points[0] = new POICoordinate(lon,lat);
	}
	
	@Override
	public MapbarPinPoint[] getHotPoint() {
		return null;
	}
	
	@Override
	public String toString() {
		return new StringBuilder("(").append(this.points[0].lon).append(",").append(this.points[0].lat).append(")").toString();
	}

}
