package com.ellaza.nlp.qas.pinpoint;

public enum MapbarPinPointType {

	/** coordinate point */
	POINT,
	
	/** road feature */
	LINE,
	
	/** closed road */
	LOOP,
	
	/** area point */
	REGION;
}
