/*
 * Entry point for address analysis. Text is trimmed and segmented by MapbarCWS, and each segment
 * is flagged by MapbarAASDAT. The unit tokens are then reconciled with the number tokens in front
 * of them. The result goes through MapbarAddressNER and finally validate, which demotes suffix
 * tokens that follow unrecognised text. A null or blank input gets the shared empty result.
 */
package com.ellaza.nlp.aas;

import com.ellaza.nlp.aas.index.MapbarAASDAT;
import com.ellaza.nlp.aas.ner.MapbarAddressNER;
import com.ellaza.nlp.cws.CWSResult;
import com.ellaza.nlp.cws.MapbarCWS;
import com.ellaza.nlp.cws.unit.WordKind;
import com.ellaza.util.tuples.Pair;
import com.ellaza.util.tuples.Triplet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * 地址解析<code>(Address Analysis System)<\code>
 */
public class MapbarAAS {

	/**
	 * Returned for every null, blank or unsegmented input. Its token array has length 0, so
	 * level() gives -1 and recognise() gives an empty array.
	 */
	private static final AASResult EMPTY_AAS_RESULT = new AASResult("", new char[0], new AASResultToken[0]);
	private static final MapbarAASDAT MAPBAR_AAS_DAT = MapbarAASDAT.getInstance();

	/**
	 * 对指定字符串进行<code>地址解析<\code>
	 * 
	 * @param text 语句
	 * @return
	 * @see #analysis(String, String)
	 */
	public static AASResult analysis(String text) {
		return analysis(text, null);
	}

	/**
	 * 对指定字符串进行<code>地址解析<\code>，由于对字符串进行分词操作是地址解析的前置条件，
	 * 方法利用已分词结果集作为参数传递与地址解析实现对象，进行地址解析的相关工作。
	 * 
	 * @param cws 分词结果集
	 * @return
	 * @see #analysis(CWSResult, String)
	 */
	public static AASResult analysis(CWSResult cws) {
		return analysis(cws, null);
	}

	/**
	 * 对指定字符串进行<code>地址解析<\code>
	 * 
	 * @param text 语句
	 * @param strArea 地域，即：上下文
	 * @return
	 * @see #analysis(CWSResult, String)
	 * @see MapbarCWS#segment(char[])
	 */
	public static AASResult analysis(String text, String strArea) {
		// Trimming comes before the emptiness test, so a whitespace-only string also gets the
		// empty result.
		if (text == null || (text = text.trim()).isEmpty()) {
			return EMPTY_AAS_RESULT;
		}
		return analysis(MapbarCWS.segment(text.toCharArray()), strArea);
	}

	/**
	 * 对指定字符串的已分词结果集进行<code>地址解析<\code>
	 * 
	 * @param cws 分词结果集
	 * @param strArea 地域，即：上下文
	 * @return 地址解析结果
	 * @see MapbarAASDAT#flag(AASResult,CWSResult,String)
	 */
	public static AASResult analysis(CWSResult cws, String strArea) {
		if (cws == null || cws.tokens == null || cws.tokens.length == 0) {
			return EMPTY_AAS_RESULT;
		}
		
		// The token array is sized to the segment count and filled by flag. The loop below stops
		// at the first null entry, so it only touches the filled prefix.
		AASResult result = MAPBAR_AAS_DAT.flag(new AASResult(strArea, cws.text, new AASResultToken[cws.tokens.length]), cws, strArea);
		for (int i = 0; i < result.tokens.length && result.tokens[i] != null; i++) {
			// A unit token from M to Building (101..113) keeps its flag only when a number or
			// letter token precedes it. That token then gets the unit's code minus one with score
			// 100; for example, "3" before a No token (105) gets 104. Without such a token, the
			// unit itself is demoted to Unknown.
			if (AASResultFlag.M <= result.tokens[i].flag && result.tokens[i].flag <= AASResultFlag.Building) {// 单位
				if (i >= 1 && (result.tokens[i - 1].wk == WordKind.NUMBER || result.tokens[i - 1].wk == WordKind.ALPHABET)) {// 字词：开放地名、省市县简称
					result.tokens[i - 1].flag = result.tokens[i].flag - 1;
					result.tokens[i - 1].confidenceScore = 100;
					// Also marks a second number that is still Unknown. Example: tokens "3", a
					// Separator token, "5", then a No token: at i = 3, "3" also gets 104. If the
					// third token back does not fit, a still-Unknown number two tokens back is
					// marked instead.
					if (i >= 3 && (result.tokens[i - 3].wk == WordKind.NUMBER || result.tokens[i - 3].wk == WordKind.ALPHABET) && result.tokens[i - 2].flag == AASResultFlag.Separator
							&& result.tokens[i - 3].flag == AASResultFlag.Unknown) {// 符号：分隔符
						result.tokens[i - 3].flag = result.tokens[i].flag - 1;
						result.tokens[i - 3].confidenceScore = 100;
					}
					else if (i >= 2 && (result.tokens[i - 2].wk == WordKind.NUMBER || result.tokens[i - 2].wk == WordKind.ALPHABET) && result.tokens[i - 2].flag == AASResultFlag.Unknown) {
						result.tokens[i - 2].flag = result.tokens[i].flag - 1;
						result.tokens[i - 2].confidenceScore = 100;
					}
				}
				else {
					result.tokens[i].flag = AASResultFlag.Unknown;
					result.tokens[i].confidenceScore = 0;
				}
			}
		}
		
		return validate(MapbarAddressNER.addressNER(result));
	}

	/**
	 * 判断两个字符串是否有逻辑关系
	 * 
	 * @param s 字符串A
	 * @param t 字符串B
	 * @return 如果两个字符串存在逻辑关系，返回<code>true</code>；否则，返回<code>false</code>
	 */
	public static boolean isLogical(String s, String t) {
		if (s == null || t == null) {
			return false;
		}
		return MAPBAR_AAS_DAT.isLogical(s.trim().toCharArray(), t.trim().toCharArray());
	}

	/**
	 * 判断两个字符串是否有逻辑关系
	 * 
	 * @param s 字符串A
	 * @param t 字符串B
	 * @return 如果两个字符串存在逻辑关系，返回<code>true</code>；否则，返回<code>false</code>
	 */
	public static boolean isLogical(char[] s, char[] t) {
		return MAPBAR_AAS_DAT.isLogical(s, t);
	}

	/**
	 * 校正
	 * 
	 * @param aas
	 * @return
	 */
	private static AASResult validate(AASResult aas) {
		// Walks the tokens once, carrying the flag of the previous token it did not relabel.
		int prev = -1;
		for (int i = 0; i < aas.tokens.length; i++) {
			if ((aas.tokens[i].flag == 104 || aas.tokens[i].flag == 106 || aas.tokens[i].flag == 112
					|| aas.tokens[i].flag == 108 || aas.tokens[i].flag == 110 || aas.tokens[i].flag == AASResultFlag.Sequence
					|| aas.tokens[i].flag == AASResultFlag.Separator || aas.tokens[i].flag == AASResultFlag.Door || aas.tokens[i].flag == AASResultFlag.AddressDescriptor)
					&& (prev == AASResultFlag.Unknown || prev == AASResultFlag.Punctuation)) {
				aas.tokens[i].flag = AASResultFlag.Unknown;
				aas.tokens[i].confidenceScore = 0;
				// Also demotes the run of tokens right after it with flags from Door to
				// AddressDescriptor (99..116). Then --i cancels the loop's increment, so the next
				// pass starts at the first token after that run.
				while (++i < aas.tokens.length && AASResultFlag.Door <= aas.tokens[i].flag && aas.tokens[i].flag <= AASResultFlag.AddressDescriptor) {
					aas.tokens[i].flag = AASResultFlag.Unknown;
					aas.tokens[i].confidenceScore = 0;
				}
				--i;
			}
			// A number or letter right after a RealEstate token gets code 112. prev is left as
			// RealEstate, so several numbers in a row after it all get 112.
			if ((aas.tokens[i].wk == WordKind.NUMBER || aas.tokens[i].wk == WordKind.ALPHABET) && prev == AASResultFlag.RealEstate) {
				aas.tokens[i].flag = 112;
				aas.tokens[i].confidenceScore = 100;
			}
			else {
				prev = aas.tokens[i].flag;
			}

		}
		return aas;
	}

	public static void main(String[] args) throws Exception {
		// One reader for the whole run, so no buffered input is lost between lines.
		BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
		while (true) {
			System.out.println("请输入文本:");
			String line = br.readLine();
			if (line == null) {
				break;
			}
			// Every line is analysed against the same fixed area string; input ends when readLine
			// returns null.
			AASResult aas = MapbarAAS.analysis(line, "北京市");

			System.out.println("获得地址精确级别：" + aas.level());
			ArrayList<Triplet<String, Integer, Float>> list = aas.toArray();
			for (int i = 0; i < list.size(); i++) {
				System.out.println(list.get(i).one + "  " + list.get(i).two + "  " + list.get(i).three);
			}
			for (String t : aas.recognise()) {
				System.out.println("文本中提取的地址：" + t);
			}
			System.out.println(aas.toString());
			System.out.println(aas.isCallGeocoding());
			ArrayList<Pair<String, Float>> cityList = aas.listCityName();
			for (Pair<String, Float> t : cityList) {
				System.out.println(t.one + "  " + t.two);
			}
		}
	}

}
