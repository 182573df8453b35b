/*
 * Integer codes stored in AASResultToken.flag. Code elsewhere tests these as numeric ranges, not
 * just as single values: Nation through District (0..3), Town through Street (4..6), RealEstate
 * through ScenicSpot (41..49) and M through Building (101..113). MapbarAAS gives a number or
 * letter token that comes just before a unit token the unit's code minus one, which puts even
 * values such as 104 between the odd unit codes. Negative codes mark tokens that are not part of
 * an address.
 */
package com.ellaza.nlp.aas;

/**
 * 地址解析结果常量 <code>AASResult</code>的<code>AASResultToken[i].flag<\code>的值
 */
public class AASResultFlag {

	/**
	 * 标点符号
	 */
	public static final int Punctuation = -2;

	/**
	 * 未识别
	 */
	public static final int Unknown = -1;

	/**
	 * 国
	 */
	public static final int Nation = 0;

	/**
	 * 省
	 */
	public static final int Province = 1;

	/**
	 * 市
	 */
	public static final int City = 2;

	/**
	 * 区、县
	 */
	public static final int District = 3;

	/**
	 * 乡、镇
	 */
	public static final int Town = 4;

	/**
	 * 村
	 */
	public static final int Village = 5;

	/**
	 * 街、道
	 */
	public static final int Street = 6;

	/**
	 * Road and Lane have the same value as Street, so no flag comparison can tell them apart.
	 */
	public static final int Road = Street;

	public static final int Lane = Street;

	public static final int Bridge = 7;

	/**
	 * 开放地名
	 */
	public static final int Place = 9;

	/**
	 * 省：简称
	 */
	public static final int ProvinceShortName = 11;

	/**
	 * 市：简称
	 */
	public static final int CityShortName = 12;

	/**
	 * 县、区：简称
	 */
	public static final int DistrictShortName = 13;

	/**
	 * 地产
	 */
	public static final int RealEstate = 41;

	/**
	 * 医院
	 */
	public static final int Hospital = 42;

	/**
	 * 宾馆
	 */
	public static final int Hotel = 43;

	/**
	 * 小区
	 */
	public static final int ResidentialArea = 44;

	/**
	 * 工业园
	 */
	public static final int IndustrialPark = 45;

	/**
	 * 娱乐
	 */
	public static final int Entertainment = 46;

	/**
	 * 学校
	 */
	public static final int School = 47;

	/**
	 * 商场
	 */
	public static final int Emporium = 48;

	/**
	 * 景点
	 */
	public static final int ScenicSpot = 49;

	/**
	 * 门
	 */
	public static final int Door = 99;

	/**
	 * 米
	 */
	public static final int M = 101;

	/**
	 * 公里、千米
	 */
	public static final int KM = 103;

	/**
	 * 号
	 */
	public static final int No = 105;

	/**
	 * 单元
	 */
	public static final int Unit = 107;

	/**
	 * 室
	 */
	public static final int Room = 109;

	/**
	 * 楼
	 */
	public static final int Floor = 111;

	/**
	 * 栋、幢
	 */
	public static final int Building = 113;

	/**
	 * 序列
	 */
	public static final int Sequence = 114;

	/**
	 * 分隔符，例如：与，及
	 */
	public static final int Separator = 115;

	/**
	 * 文本中描述地址的字符（串）
	 */
	public static final int AddressDescriptor = 116;

	/**
	 * POI实体
	 */
	public static final int Entity_MIN_VALUE = 201;
	/**
	 * These two values bound a range of codes, not a single kind.
	 */
	public static final int Entity_MAX_VALUE = 299;
	/**
	 * 实体未识别
	 */

	public static final int BOS = 300;

}
