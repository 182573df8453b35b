/*
 * An area of type REGION: an outline as a coordinate list plus optional hot points, both taken
 * from the constructor and returned as stored.
 */
package com.ellaza.nlp.qas.pinpoint;

public class MapbarPinPointRegion extends MapbarPinPoint {

	private MapbarPinPointPoint[] hotPoints = null;

	public MapbarPinPointRegion(){
		this(null);
	}

	public MapbarPinPointRegion(POICoordinate[] points){
		this(points, null);
	}

	public MapbarPinPointRegion(POICoordinate[] points, MapbarPinPointPoint[] hotPoints){
		this.type = MapbarPinPointType.REGION;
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
		// Lists the outline as (lon,lat) pairs, each followed by ';'; an empty array prints an
		// empty string.
		for(int m=0;m<this.points.length;m++){
			sb.append('(').append(this.points[m].lon).append(',').append(this.points[m].lat).append(')').append(';');
		}
		return sb.toString();
	}
	
}
