/*
 * Static entry point for looking up administrative areas by code or name and for comparing them;
 * every lookup is forwarded to the single MapbarAreaDAT instance. That instance is fetched when
 * this class is initialised, so the first use of any method here loads the trie data file.
 * Entities carry a coding and a length, and the two comparison methods work only on those numbers.
 */
package com.ellaza.nlp.aas.area;

import com.ellaza.util.common.StringUtil;

/**
 * mapbar行政区划码解析器！
 * <p>FileName: MapbarAreaAnalyzer.java</p>
 * <p>Package: com.ellaza.nlp.aas.area</p>
 *
 * <p>Description: mapbar行政区划码解析器！</p>
 */
public class MapbarAreaAnalyzer{
	/** mapbar行政区划码索引！ */
	private static MapbarAreaDAT MAPBAR_AREA_INDEXER = MapbarAreaDAT.getInstance();

	/**
	 * 获取行政区划码最大编码
	 * @return 最大编码！
	 */
	public static short getMapbarAreaMaxCoding(){
		return MAPBAR_AREA_INDEXER.getMapbarAreaMaxCoding();
	}
	
	/**
	 * 根据输入的行政区名称，获取其详细信息；
	 * [str]可以是mapbarCode(如:“09”);GBCode(如“110000”);区划名(非全名，如“北京”);全称(如“北京市”);<br>
	 * 注意:****************************无法识别别名(如:“朝阳区”,“朝阳”,“哈市”等)****************************
	 */
	public static MapbarAreaEntity getMapbarAreaEntity(String str){
		if (StringUtil.isEmpty(str)) {
			return null;
		}
		return MAPBAR_AREA_INDEXER.getMapbarAreaEntity(str.toCharArray());
	}
	
	/**
	 * 根据输入的行政区名称字符串，返回对应行政区的实体信息！
	 * str:可以是mapbarCode;GBCode;区划名;全称；
	 * 注意:****************************无法识别别名(如:“朝阳区”,“朝阳”,“哈市”等)****************************
	 */
	public static MapbarAreaEntity getMapbarAreaEntity(char[] str){
		return MAPBAR_AREA_INDEXER.getMapbarAreaEntity(str);
	}
	
	/**
	 * 根据编码获取行政区相关信息！
	 */
	public static MapbarAreaEntity getMapbarAreaEntityByCoding(short coding){
		return MAPBAR_AREA_INDEXER.getMapbarAreaEntityByCoding(coding);
	}
	
	/**
	 * 判断两个行政区是否为相同行政区！
	 */
	public static boolean isSameArea(MapbarAreaEntity firstArea , MapbarAreaEntity secondArea){
		if (firstArea == null || secondArea == null) {
			return false;
		}
		// Identity is decided by coding alone; the name fields are not compared.
		if (firstArea.coding == secondArea.coding) {
			return true;
		}
		return false;
	}
	
	/**
	 * 判断第二个行政区是否为第一个行政区的子区域 ！
	 */
	public static boolean isChildNode(MapbarAreaEntity firstArea , MapbarAreaEntity secondArea){
		if (firstArea == null || secondArea == null) {
			return false;
		}
		// A node's descendants occupy the codings just after it, so with coding 10 and length 5
		// the children are 11 to 15, while 10 itself and 16 return false.
		if (firstArea.coding < secondArea.coding && secondArea.coding <= firstArea.coding + firstArea.length) {
			return true;
		}
		return false;
	}
}
