/*
 * Abstract base for a named place that a query can resolve to. It holds an id, name, city, center
 * and a coordinate list, plus a type that each subclass fixes in its constructor and that the
 * is-methods test. Subclasses also supply hot points.
 */
package com.ellaza.nlp.qas.pinpoint;

public abstract class MapbarPinPoint {
	
	protected String id = null;
	
	protected String name = null;
	
	protected String city = null;
	
	protected POICoordinate center = null;
	
	protected POICoordinate[] points = null;
	
	/** 类型  */
	protected MapbarPinPointType type = null;
	
	
	public boolean isPoint() {
		if(type==MapbarPinPointType.POINT){
			return true;
		}
		return false;
	}

	/**
	 * True for LINE and LOOP types only, so a REGION or a POINT is never a road.
	 */
	public boolean isRoad() {
		return isLoopRoad()||isUnloopRoad();
	}

	public boolean isLoopRoad() {
		if(type==MapbarPinPointType.LOOP){
			return true;
		}
		return false;
	}

	public boolean isUnloopRoad() {
		if(type==MapbarPinPointType.LINE){
			return true;
		}
		return false;
	}

	public boolean isRegion() {
		if(type==MapbarPinPointType.REGION){
			return true;
		}
		return false;
	}

	public String getName(){
		return name;
	}

	public String getCity(){
		return city;
	}

	public POICoordinate[] getCoordinate(){
		return points;
	}
	
	public POICoordinate getCenterCoordinate(){
		return center;
	}

	public MapbarPinPointType getPinPointType(){
		return type;
	}
	
	public abstract  MapbarPinPoint[] getHotPoint();
	
}
