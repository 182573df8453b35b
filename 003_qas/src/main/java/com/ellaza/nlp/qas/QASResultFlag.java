package com.ellaza.nlp.qas;

/**
 * 分析结果的类
 * 
 */
public class QASResultFlag {
	// 标准地址
	public final static int Nation = 0;//国家
	public final static int Province = 1;//省
	public final static int City = 2;//市
	public final static int District = 3;//区县
	public final static int Town = 4;//街道
	public final static int Village = 5;//村庄
	/**
	 * Street, Road and Lane share the value 6, so code cannot tell them apart by flag.
	 */
	public final static int Street = 6;
	public final static int Road = 6;//道路
	public final static int Lane = 6;//小区
	public final static int Bridge = 7;//桥

	public final static int Place = 9;//地点
	/**
	 * The short-name codes 11 to 13 are counted together with 0 to 3 as the administrative level
	 * in QASResult.level.
	 */
	public final static int ProvinceShortName = 11;//省的缩写：京津沪等
	public final static int CityShortName = 12;//市的缩写：杭州深圳等
	public final static int DistrictShortName = 13;//区县的缩写：海淀等
	// 兴趣点地址RE
	public final static int RealEstate = 41;
	public final static int Hospital = 42;//医院
	public final static int Hotel = 43;//宾馆
	public final static int ResidentialArea = 44;//住宅区
	public final static int IndustrialPark = 45;//工业园
	public final static int Entertainment = 46;//娱乐场
	public final static int School = 47;//学校
	public final static int Emporium = 48;
	public final static int ScenicSpot = 49;
	// 门牌地址
	public final static int Door = 99;//门牌
	/**
	 * The odd codes from 101 upward are measure words; QASResult.level skips the even codes 104 to
	 * 112 that lie between them.
	 */
	public final static int M = 101;//米
	public final static int KM = 103;//千米
	public final static int No = 105;//号
	public final static int Unit = 107;//单元
	public final static int Room = 109;//室
	public final static int Floor = 111;//层
	public final static int Building = 113;//栋
	public final static int Sequence = 114;//序：1，2，3，4，①②等
	public final static int Separator = 115;//分隔符：-,#等
	public final static int AddressDescriptor = 116;//地址描述短语

	// 语义
	public final static int BOS = 300;
	public final static int Space = 1000;
	public final static int NearBy = 1001;
	public final static int From = 1002;
	public final static int To = 1003;
	public final static int Branch = 1004;
	public final static int NoiseWord = 1005;
	public final static int SpecialTag = 1006;
	public final static int Subway = 1007;
	public final static int Map = 1008;
	public final static int Airport = 1009;

	// POI
	public final static int Brand = 2000;//品牌
	public final static int Tag = 3000;//标签
	public final static int Type = 4000;//分类
	public final static int EntityKeyword=5000;//是目标词或者是POI名字
	public final static int EntityKeywordAndTag=5001;//是目标词和标签词的复合
	public final static int EntityKeywordAndType=5002;//是目标词和分类词的复合
	// Unknown and In
	public final static int Punctuation = -2;
	public final static int Unknown = -1;

	//Max Value
	public final static int MaxValue=6000;
}
