/*
 * A road that is not closed, kept as a coordinate list plus named hot points; the loader fills
 * these fields directly, and getHotPoint returns that array.
 */
package com.ellaza.nlp.qas.pinpoint;

public class MapbarPinPointLine extends MapbarPinPoint {
	
	public MapbarPinPointPoint[] hotPoints = null;
	
	public MapbarPinPointLine(){
		this(null);
	}

	public MapbarPinPointLine(POICoordinate[] points){
		this(points, null);
	}

	public MapbarPinPointLine(POICoordinate[] points, MapbarPinPointPoint[] hotPoints){
		this.type = MapbarPinPointType.LINE;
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
		// Prints each point as (lon,lat) followed by ';', so two points give
		// "(1.0,2.0);(3.0,4.0);".
		for(int m=0;m<this.points.length;m++){
			sb.append('(').append(this.points[m].lon).append(',').append(this.points[m].lat).append(')').append(';');
		}
		return sb.toString();
	}

}
