/*
 * A closed road of type LOOP, holding its outline coordinates and optional hot points, which
 * getHotPoint returns as they were passed to the constructor.
 */
package com.ellaza.nlp.qas.pinpoint;

/**
 * 闭合道路，如环路，环形路
 */
public class MapbarPinPointLoop extends MapbarPinPoint {

	private MapbarPinPointPoint[] hotPoints = null;
	
	public MapbarPinPointLoop(){
		this(null);
	}

	public MapbarPinPointLoop(POICoordinate[] points){
		this(points, null);
	}

	public MapbarPinPointLoop(POICoordinate[] points, MapbarPinPointPoint[] hotPoints){
		this.type = MapbarPinPointType.LOOP;
		this.points = points;
		this.hotPoints = hotPoints;
	}
	
	@Override
	public MapbarPinPoint[] getHotPoint() {
		return this.hotPoints;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Every pair, the last included, ends with ';', so one point prints "(1.0,2.0);". The
		// points array must be set before this is called.
		for(int m=0;m<this.points.length;m++){
			sb.append('(').append(this.points[m].lon).append(',').append(this.points[m].lat).append(')').append(';');
		}
		return sb.toString();
	}

}
