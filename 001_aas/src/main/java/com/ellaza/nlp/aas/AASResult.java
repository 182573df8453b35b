/*
 * Holds the outcome of address analysis: the source characters, the area string passed in, and
 * tokens that point into those characters by offset and length, each with a flag from
 * AASResultFlag and a confidence score. toArray and toString copy out each token's text. recognise
 * joins runs of adjacent address tokens into strings. level and isCallGeocoding scan the flags
 * left to right, remembering the previous flag. isLogical and listCityName pass the whole result
 * to the shared MapbarAASDAT instance. Every token's offset plus length must lie within text,
 * because the methods index text with them directly.
 */
package com.ellaza.nlp.aas;

import com.ellaza.nlp.aas.index.MapbarAASDAT;
import com.ellaza.nlp.cws.unit.WordKind;
import com.ellaza.util.tuples.Pair;
import com.ellaza.util.tuples.Triplet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 地址解析结果
 */
public class AASResult {

	private static final MapbarAASDAT MAPBAR_AAS_DAT = MapbarAASDAT.getInstance();
	private static final char SEPARATOR = '\t';

	public String area = null;
	public char[] text = null;
	public AASResultToken[] tokens = null;

	/**
	 * Keeps the given arrays themselves rather than copies, so later changes to the token array,
	 * such as those MapbarAAS makes after flagging, are seen by every method here.
	 */
	public AASResult(String strArea, char[] strText, AASResultToken[] tokens) {
		area = strArea;
		text = strText;
		this.tokens = tokens;
	}

	/**
	 * <P>将解析结果转为一组 <code>List <\code>列表
	 * @return
	 */
	public final ArrayList<Triplet<String, Integer, Float>> toArray() {
		// Builds one triplet per token, in token order: the token's text copied out of text, its
		// flag and its score.
		ArrayList<Triplet<String, Integer, Float>> r = new ArrayList<Triplet<String, Integer, Float>>(tokens.length);
		for (int i = 0; i < tokens.length; i++) {
			char[] t = new char[tokens[i].length];
			System.arraycopy(text, tokens[i].offset, t, 0, t.length);
			r.add(new Triplet<String, Integer, Float>(new String(t), tokens[i].flag, tokens[i].confidenceScore));
		}
		return r;
	}

	/**
	 * 调用<code>toString(char)<\code>将解析结果转换为<code>String<\code>，默认为制表符
	 */
	@Override
	public final String toString() {
		return toString(SEPARATOR);
	}

	public final String toString(char separator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tokens.length; i++) {
			for (int j = 0; j < tokens[i].length; j++) {
				sb.append(text[tokens[i].offset + j]);
			}
			sb.append('/').append(tokens[i].flag);
			// The cast drops the fraction of the score, so 87.6 prints as 87.
			sb.append('/').append((int) tokens[i].confidenceScore);
			sb.append(separator);
		}
		if (sb.length() == 0) {
			return "";
		}
		// Each token appended a trailing separator, so the last one is cut off here; with no
		// tokens the builder is empty and the check above returns "" instead.
		return sb.substring(0, sb.length() - 1);
	}

	/**
	 * 识别字符串中所有可能的地址
	 * 
	 * @return 所有被识别为地址的字符串
	 */
	public final String[] recognise() {
		ArrayList<String> result = new ArrayList<String>();
		boolean adjoin = false;
		int offset = 0, length = 0;
		for (int i = 0; i < tokens.length; i++) {
			// A run starts only at a token with a flag from 0 up to below M (101) and a score of
			// exactly 100. Once a run is open, adjoin lets any later token with a non-negative
			// flag join, whatever its score. Example: tokens at offsets 0 (length 3, flag 2, score
			// 100) and 3 (length 3, flag 3, score 80) form one run covering text 0..5.
			if (tokens[i].flag >= 0 && (adjoin || (tokens[i].flag < AASResultFlag.M && tokens[i].confidenceScore == 100))) {
				// Keeps the run's start when this token begins right where the run ends; otherwise
				// the run so far is added and a new one starts at this token.
				if (length > 0 && offset + length != tokens[i].offset) {
					result.add(new String(text, offset, length));
					length = 0;
				}
				offset = (offset + length == tokens[i].offset ? offset : tokens[i].offset);
				length += tokens[i].length;
				adjoin = true;
			} else {
				// A negative flag closes the open run and clears adjoin, so the next run again
				// needs a flag below M and a score of 100.
				if (length > 0) {
					char[] r = new char[length];
					System.arraycopy(text, offset, r, 0, r.length);
					result.add(new String(r));
					length = 0;
				}
				adjoin = false;
			}
		}
		// Adds the run still open when the tokens end.
		if (length > 0) {
			char[] r = new char[length];
			System.arraycopy(text, offset, r, 0, r.length);
			result.add(new String(r));
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * 判断整个{@link AASResult}的地址部分是否具有逻辑关系
	 * 
	 * @return <code>true</code>：有逻辑关系；否则，返回<code>false</code>
	 * @see MapbarAASDAT#isLogical(AASResult,int,int)
	 */
	public boolean isLogical() {

		return MAPBAR_AAS_DAT.isLogical(this, 0, tokens.length);
	}

	/**
	 * 判断指定区间内的地址及门牌号的逻辑关系
	 * 
	 * @param offset 偏移量
	 * @param length 长度
	 * @return <code>true</code>：有逻辑关系；否则，返回<code>false</code>
	 * @see MapbarAASDAT#isLogical(AASResult,int,int)
	 */
	public boolean isLogical(int offset, int length) {
		return MAPBAR_AAS_DAT.isLogical(this, offset, length);
	}

	/**
	 * 返回地址可精确到的级别<br>
	 * -1：表示非地址<br>
	 * 0：行政区划级（国、省、市、区县）<br>
	 * 1：乡（镇）级<br>
	 * 2：村级<br>
	 * 3：街（道）路级<br>
	 * 4：地址描述级<br>
	 * 5：开放地名或门牌号级<br>
	 * 6：小区、地产等实体级<br>
	 * 7：单元、室、楼、栋级<br>
	 */
	public final int level() {
		// Each kind of token may only move level to a fixed value under its own condition, so
		// token order matters. Example: Town gives 1, a later No token after Town gives 5, and a
		// later Unit..Building token leaves 5, because only level 6 rises to 7.
		int level = -1;// 存储地址的精细度
		int prev = -1;// 存储上个token的flag
		for (int i = 0; i < tokens.length; i++) {
			// 过闸
			if ((tokens[i].flag == 104) || (tokens[i].flag == 106) || (tokens[i].flag == 108)
					|| (tokens[i].flag == 110) || (tokens[i].flag == 112) || (tokens[i].flag == AASResultFlag.Sequence)
					|| (tokens[i].flag == AASResultFlag.Separator)) {
				// Skipped tokens do not update prev, so the next token compares against the last
				// token that was not skipped.
				continue;
			}
			// 不可到达
			else if (tokens[i].flag == AASResultFlag.Province || tokens[i].flag == AASResultFlag.City || tokens[i].flag == AASResultFlag.ProvinceShortName
					|| tokens[i].flag == AASResultFlag.CityShortName || tokens[i].flag == AASResultFlag.DistrictShortName || tokens[i].flag >= AASResultFlag.Nation
					&& tokens[i].flag <= AASResultFlag.District) {
				level = (level == -1 ? 0 : level);
			}
			// 开放地名
			else if (tokens[i].flag == AASResultFlag.Place) {
				// A finer level already found, such as 7, is kept; the same holds for Town, Village
				// and Street below.
				level = (level > 3 ? level : 5);
			}
			// 乡镇
			else if (tokens[i].flag == AASResultFlag.Town) {
				level = (level > 0 ? level : 1);
			}
			// 村
			else if (tokens[i].flag == AASResultFlag.Village) {
				level = (level > 1 ? level : 2);
			}
			// 街道
			else if (tokens[i].flag == AASResultFlag.Street) {
				level = (level > 2 ? level : 3);
			}
			// 可到达
			else if ((tokens[i].flag == AASResultFlag.No || tokens[i].flag == AASResultFlag.Unknown && tokens[i].wk == WordKind.NUMBER)
					&& (AASResultFlag.Town <= prev && prev <= AASResultFlag.Street || prev == AASResultFlag.Place || prev == AASResultFlag.IndustrialPark)) {
				// A house number counts only when it directly follows a Town, Village, Street,
				// Place or IndustrialPark token and a level of at least 1 is already set;
				// otherwise level is unchanged.
				level = (1 <= level ? 5 : level);
			}
			// 小区
			else if (tokens[i].flag >= AASResultFlag.RealEstate && tokens[i].flag <= AASResultFlag.ScenicSpot || tokens[i].flag == AASResultFlag.Bridge) {
				level = (level != 7 ? 6 : level);
			}
			// 门牌
			else if (tokens[i].flag >= AASResultFlag.Unit && tokens[i].flag <= AASResultFlag.Building) {
				level = (level == 6 ? 7 : level);
			}
			// 地址描述符
			else if (tokens[i].flag == AASResultFlag.AddressDescriptor) {
				// A descriptor after a non-Nation token lowers any level of 5 or more, including 6
				// and 7, down to 4.
				level = (5 <= level && prev >= 1 ? 4 : level);
			}
			prev = tokens[i].flag;
		}
		return level;
	}

	/**
	 * 获得地址中的城市名称<br>
	 * 
	 * @return城市名称
	 * @see MapbarAASDAT#listCityName(AASResult)
	 */
	public ArrayList<Pair<String, Float>> listCityName() {
		ArrayList<Pair<String, Float>> r = MAPBAR_AAS_DAT.listCityName(this);
		// Sorts by descending score.
		Collections.sort(r, new Comparator<Pair<String, Float>>() {
			@Override
			public int compare(Pair<String, Float> o1, Pair<String, Float> o2) {
				// Arguments are swapped so the list ends up sorted by descending score.
				return Float.compare(o2.two, o1.two);
			}
		});
		return r;
	}

	/**
	 * 判断地址中是否有号、栋等门牌信息紧跟在乡镇、村、街道、开放地名或工业园之后
	 */
	public boolean isCallGeocoding() {
		int level = -1;// 存储地址的精细度
		int prev = -1;// 存储上个token的flag
		for (int i = 0; i < tokens.length; i++) {
			// 过闸
			if ((tokens[i].flag == 104) || (tokens[i].flag == 106) || (tokens[i].flag == 108)
					|| (tokens[i].flag == 110) || (tokens[i].flag == 112) || (tokens[i].flag == AASResultFlag.Sequence)
					|| (tokens[i].flag == AASResultFlag.Separator)) {
				// As in level(), skipped tokens leave prev unchanged. Example: a Street token,
				// then a number that MapbarAAS flagged 104, then a No token: prev is still Street
				// when the No token is checked, so the method returns true.
				continue;
			}
			// 不可到达
			else if (tokens[i].flag == AASResultFlag.Province || tokens[i].flag == AASResultFlag.City || tokens[i].flag == AASResultFlag.ProvinceShortName
					|| tokens[i].flag == AASResultFlag.CityShortName || tokens[i].flag == AASResultFlag.DistrictShortName || tokens[i].flag >= AASResultFlag.Nation
					&& tokens[i].flag <= AASResultFlag.District) {
				level = (level == -1 ? 0 : level);
			}
			// 乡镇
			else if (tokens[i].flag == AASResultFlag.Town) {
				level = (-1 > level && level > 0 ? level : 1);
			}
			// 村
			else if (tokens[i].flag == AASResultFlag.Village) {
				level = (-1 > level && level > 1 ? level : 2);
			}
			// 街道
			else if (tokens[i].flag == AASResultFlag.Street) {
				level = (-1 > level && level > 2 ? level : 3);
			}
			// 可到达
			else if (tokens[i].flag == AASResultFlag.Building || tokens[i].flag == AASResultFlag.No || tokens[i].flag == AASResultFlag.Unknown
					&& tokens[i].wk == WordKind.NUMBER && prev == AASResultFlag.Street) {
				// By operator precedence, Building and No tokens always reach this test, while an
				// Unknown number token reaches it only after a Street token. The method returns at
				// the first such token whose previous flag is Town, Village, Street, Place or
				// IndustrialPark.
				if ((AASResultFlag.Town <= prev && prev <= AASResultFlag.Street || prev == AASResultFlag.Place || prev == AASResultFlag.IndustrialPark)) {
					return true;
				}
			}
			prev = tokens[i].flag;
		}
		return false;
	}

}
