/*
 * Holds the names, codes and tree position of one administrative area. The loader fills instances
 * through the no-argument constructor and sets fields directly, while the other constructor
 * derives name from the level flag. coding and length describe a contiguous coding range used for
 * parent-child tests.
 */
package com.ellaza.nlp.aas.area;

/**
 * mapbar行政区划码！
 * <p>FileName: MapbarAreaEntity.java</p>
 * <p>Package: com.ellaza.nlp.aas.area</p>
 *
 * <p>Description: mapbar行政区划码实体信息！</p>
 */
public class MapbarAreaEntity{
	/** 国家名 */
	public String nation = "";
	/** 省名称，没有设置为“”  */
	public String province = "";
	/** 城市名称，没有设置为“”; */
	public String city = "";
	/** 区县名称，没有则为“” */
	public String district = "";
	/** 六位国标编码，如果前两位为01，则为第一级,为“”为没有国标码 */
	public String GBCode = "";
	/** mapbar两位数码，为“”为没有mapbar码  */
	public String MapbarCode = "";
	/** 区划名称，不带别名 */
	public String name = "";
	
	/** 存在于二维数组的第一维位置！ */
	public short coding = -1;
	/** 该区域节点，包含子节点个数 */
	public short length = -1;
	/** 节点级别：0国家，1省，2城市，3区县  */
	public byte flag = -1;
	/** 是否是城市！ */
	public boolean isCity = false;
	
	public MapbarAreaEntity(){}
	
	public MapbarAreaEntity(String gbCode , String nation , String province , String city , 
			String district , byte flag , boolean isCity , short codingValue){
		this.nation = nation;
		this.province = province;
		this.city = city;
		this.district = district;
		this.GBCode = gbCode;
		this.coding = codingValue;
		this.isCity = isCity;
		
		this.flag = flag;
		// Flag 2, for example, copies city into name; any flag outside 0 to 3 throws, and
		// MapbarCode and length keep their defaults.
		switch (flag) {
			case 0:this.name = this.nation;break;
			case 1:this.name = this.province;break;
			case 2:this.name = this.city;break;
			case 3:this.name = this.district;break;
			default:
				throw new RuntimeException("Flag："+this.flag+"异常!");
		}
	}
}
