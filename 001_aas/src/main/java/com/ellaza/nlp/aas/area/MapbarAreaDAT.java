/*
 * Loads a double-array trie and a table of area entities from the MapbarArea.DAT resource into
 * static arrays, then answers lookups against them. The trie is walked one character at a time:
 * the first character's code is the starting node, each following character moves to BASE[node]
 * plus its code, and CHECK confirms that move. The node reached holds, in CODINGS, the codings of
 * the areas spelled that way, and each coding indexes AREAS. getInstance must run first, since
 * only the private constructor fills the arrays.
 */
package com.ellaza.nlp.aas.area;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * mapbar行政区划码！
 * <p>FileName: MapbarAreaDAT.java</p>
 * <p>Package: com.ellaza.nlp.aas.area</p>
 *
 * <p>Description: 
 * <p> 1.mapbar行政区划码是一个树结构，可通过行政区名、行政区别名或行政区编码，迅速定位其在树结构中的位置；
 * <p> 2.行政区数据目前分为4级；如‘北京’，234,'北京市'均属于第二级；</p>
 */
public class MapbarAreaDAT{
	/** mapbar行政区划码最大编码值 */
	private static short MAX_CODING = 0;
	
	/** DAT双数组结构；各字符在此DAT-Trie树上的起始节点！ */
	private static int[] BASE = null;
	
	/** DAT双数组结构；父节点BASE值即是子节点字符编码后的CHECK值；用来检查父子节点是否存在；*/
	private static int[] CHECK = null;
	
	/** 末端节点值对应索引下标，如校验成功，则最后的目的节点中的INDEX值，即是所要的编号！ */
	private static short[][] CODINGS = null;
	
	private static MapbarAreaEntity[] AREAS = null;
	
	private static MapbarAreaDAT instance = null;
	
	private MapbarAreaDAT(){
		try{
			loadMapbarAreaDAT();
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public synchronized static MapbarAreaDAT getInstance(){
		if (instance == null) {
			instance = new MapbarAreaDAT();
		}
		return instance;
	}
	
	public short getMapbarAreaMaxCoding(){
		return MAX_CODING;
	}
	
	public MapbarAreaEntity getMapbarAreaEntityByCoding(short coding){
		// Valid codings run from 0 to MAX_CODING minus 1, matching the AREAS length.
		if (MAX_CODING <= coding || coding < 0) {
			return null;
		}
		return AREAS[coding];
	}
	
	/**
	 * 根据输入的行政区名称字符串，返回对应行政区的实体信息；
	 * str:可以是mapbarCode;GBCode;区划名;全称；
	 */
	public MapbarAreaEntity getMapbarAreaEntity(char[] charArray){
		if (charArray == null || charArray.length == 0) {
			return null;
		}
		int base = charArray[0];
		// When the first character has no children, it matches only alone.
		if (BASE[base] != 0) {
			for (int i = 1; i < charArray.length; i++) {
				int next = BASE[base] + charArray[i];
				// CHECK records which parent a slot belongs to, so a mismatch means no stored
				// string continues this way; node 5 with BASE 200 and next char 3 lands on 203,
				// valid only if CHECK[203] is 5.
				if (CHECK[next] != base) {
					return null;
				}
				base = next;
			}
		}else if (charArray.length > 1) {
			return null;
		}
		// A string shared by several areas yields null here; the two-argument overload resolves
		// such cases.
		if (CODINGS[base] != null && CODINGS[base].length == 1) {
			return AREAS[CODINGS[base][0]];
		}
		return null;
	}
	
	/**
	 * 根据行政区字符串及上级行政区，返回唯一对应的行政区实体信息；
	 * @param charArray 行政区字符串；
	 * @param areaEntity 上级行政区实体信息；
	 */
	public MapbarAreaEntity getMapbarAreaEntity(char[] charArray , MapbarAreaEntity areaEntity){
		if (charArray == null || charArray.length == 0) {
			return null;
		}
		int base = charArray[0];
		if (BASE[base] != 0) {
			for (int i = 1; i < charArray.length; i++) {
				int next = BASE[base] + charArray[i];
				if (CHECK[next] != base) {
					return null;
				}
				base = next;
			}
		}else if (charArray.length > 1) {
			return null;
		}
		if (CODINGS[base] == null) {
			return null;
		}else if (CODINGS[base].length == 1) {
			return AREAS[CODINGS[base][0]];
		}
		// Counts candidates inside the parent's coding range, parent included; with a parent at
		// 100 of length 30 and candidates 40 and 120, only 120 matches and is returned, while zero
		// or several matches give null. areaEntity must be non-null once this loop is reached.
		int mark = 0,index = -1;
		for (int i = 0; i < CODINGS[base].length; i++) {
			if (areaEntity.coding <= CODINGS[base][i] && CODINGS[base][i] <= areaEntity.coding + areaEntity.length) {
				mark++;
				index = i;
			}
		}
		if (mark != 1) {
			return null;
		}
		return AREAS[CODINGS[base][index]];
	}
	
	/**
	 * 加载mapbar行政区划码解析器必须的文件！
	 * @throws IOException
	 */
	private synchronized void loadMapbarAreaDAT()throws IOException{
		DataInputStream input = new DataInputStream(MapbarAreaDAT.class.getResource("MapbarArea.DAT").openStream());
		try {
			int baseLength = input.readInt();
			int areaLength = input.readInt();
			BASE = new int[baseLength];
			CHECK = new int[baseLength];
			CODINGS = new short[baseLength][];
			AREAS = new MapbarAreaEntity[areaLength];
			// Codings are positions in AREAS, so the area count is also the exclusive upper bound.
			MAX_CODING = (short) areaLength;
			
			for (int i = 0; i < baseLength; i++) {
				BASE[i] = input.readInt();
				CHECK[i] = input.readInt();
				// A zero count leaves the slot null, marking a node that ends no area string.
				byte indexLengthValue = input.readByte();
				if (indexLengthValue != 0) {
					CODINGS[i] = new short[indexLengthValue];
					for (int j = 0; j < CODINGS[i].length; j++) {
						CODINGS[i][j] = input.readShort();
					}
				}
			}
			for (int i = 0; i < areaLength; i++) {
				AREAS[i] = new MapbarAreaEntity();
				// Each string is prefixed by a one-byte length counting two-byte chars; a
				// non-positive length keeps the entity's empty-string default.
				byte temp = input.readByte();
				AREAS[i].nation = temp > 0 ? readString(input, temp) : AREAS[i].nation;
				temp = input.readByte();
				AREAS[i].province = temp > 0 ? readString(input, temp) : AREAS[i].province;
				temp = input.readByte();
				AREAS[i].city = temp > 0 ? readString(input, temp) : AREAS[i].city;
				temp = input.readByte();
				AREAS[i].district = temp > 0 ? readString(input, temp) : AREAS[i].district;
				temp = input.readByte();
				AREAS[i].GBCode = temp > 0 ? readString(input, temp) : AREAS[i].GBCode;
				temp = input.readByte();
				AREAS[i].MapbarCode = temp > 0 ? readString(input, temp) : AREAS[i].MapbarCode;
				temp = input.readByte();
				AREAS[i].name = temp > 0 ? readString(input, temp) : AREAS[i].name;
				AREAS[i].coding = input.readShort();
				AREAS[i].length = input.readShort();
				AREAS[i].flag = input.readByte();
				AREAS[i].isCity = input.readByte() != 0;
			}
		} finally {
			input.close();
		}
	}
	
	/**
	 * 根据字符长度读取字符串！
	 */
	private synchronized String readString(DataInputStream input , int length)throws IOException{
		char[] chars = new char[length];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = input.readChar();
		}
		return new String(chars);
	}
}
