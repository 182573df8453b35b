/*
 * Holds everything the analysis learns about one query and turns it into search requests.
 * MapbarQAS.analysis creates it and then fills the public analyzer fields one by one. The generate
 * methods and toStringResult read those fields afterwards, so they assume the fields have been
 * filled. Types, tags and synonyms are matched back to text by offset and length within the
 * standardized char array, and tokens are matched the same way. level() grades how detailed the
 * address in a token range is, from -1 for nothing found to 7 for a building part.
 */
package com.ellaza.nlp.qas;

import com.ellaza.nlp.aas.AASResult;
import com.ellaza.nlp.aas.area.MapbarAreaAnalyzer;
import com.ellaza.nlp.aas.area.MapbarAreaEntity;
import com.ellaza.nlp.cws.CWSResult;
import com.ellaza.nlp.cws.unit.WordKind;
import com.ellaza.nlp.qas.halfword.MapbarHalfWord;
import com.ellaza.nlp.qas.query.MapbarSearchPattern;
import com.ellaza.nlp.qas.query.MapbarSearchQuery;
import com.ellaza.nlp.qas.query.MapbarSearchQueryAnalyzer;
import com.ellaza.nlp.qas.synonym.MapbarSynonyms;
import com.ellaza.nlp.qas.tag.MapbarTags;
import com.ellaza.nlp.qas.type.MapbarTypes;
import com.ellaza.util.tuples.Pair;
import com.ellaza.util.tuples.Triplet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QASResult {
	public String strOriginalText = null;
	public String strOriginalArea = null;
	public String standardization = null;
	public char[] text = null;
	public CWSResult cws = null;
	public AASResult aas = null;
	public MapbarTags[] tags = null;
	public MapbarTypes[] types = null;
	public QASResultToken[] tokens = null;
	public MapbarAreaEntity[] areas = null;
	public MapbarSynonyms[] synonyms = null;
	public MapbarHalfWord[] halfWords = null;
	public MapbarAreaEntity defaultArea = null;
	public MapbarSearchPattern[] patterns = null;	
	public HashSet<String> brand=null;
	
	protected QASResult(String strOriginalText, String strOriginalArea, char[] text,
			CWSResult cws, AASResult aas, MapbarAreaEntity defaultArea){
		this.strOriginalText = strOriginalText;//原始query
		this.strOriginalArea = strOriginalArea;//原始area
		this.standardization = new String(text);
		this.cws = cws;//分词结果
		this.aas = aas;
		this.text = text;
		// Starts with one null slot per AAS token and nothing in this class fills it. Code that
		// reads tokens needs those slots set first.
		this.tokens = new QASResultToken[aas.tokens.length];
		this.defaultArea = defaultArea;//area词典结果
	}	
	
	public final ArrayList<Triplet<MapbarSearchPattern.SearchType, MapbarSearchPattern.Priority, SearchQuery[]>> generateMapbarSearchQuery() {
		return MapbarSearchQueryAnalyzer.generateMapbarSearchQuery(this);
	}

	public final Pair<Pair<MapbarSearchQuery.QueryKind, String>, Pair<MapbarSearchQuery.QueryKind, String>> generateMapbarFromToAddress() {
		return MapbarSearchQueryAnalyzer.generateMapbarFromToAddress(this);
	}
	
	public final Triplet<MapbarAreaEntity, Boolean, String> generateMapbarSearchArea() {
		// Re-parses the stored original text because the result keeps the raw input and not the
		// text extracted from a prompt sentence. If that text was a prompt, the area named in it
		// wins outright.
		Pattern p=Pattern.compile("在(.+)找名称中含有\"(.+)\"的地点？");
		Matcher m=p.matcher(strOriginalText);
		MapbarAreaEntity e=null;
		if(m.find()){
			e=MapbarAreaAnalyzer.getMapbarAreaEntity(m.group(1));
		}
		if(e!=null){
			return new Triplet<MapbarAreaEntity, Boolean, String>(e, false, "");
		}
		else if (areas != null && areas.length == 1) {
			// When exactly one area was found in the query, it is compared with the default area.
			// An area whose flag is 3 is first replaced by the entity looked up by its city name.
			MapbarAreaEntity e1 = areas[0].flag == 3 ? MapbarAreaAnalyzer.getMapbarAreaEntity(areas[0].city) : areas[0];
			if (MapbarAreaAnalyzer.isSameArea(defaultArea, e1)) {
				return new Triplet<MapbarAreaEntity, Boolean, String>(defaultArea, false, "");
			} else {
				// The areas differ, so the detected area e1 is returned with true and a prompt
				// sentence. The prompt names the default area, or the raw area string when that
				// area has no entity or name. Passing this sentence back to MapbarQAS.analysis
				// matches its pattern and searches the original text by name inside that area.
				StringBuilder sb = new StringBuilder();
				sb.append("在");
				sb.append(defaultArea == null || defaultArea.name == null ? strOriginalArea : defaultArea.name);
				sb.append("找名称中含有\"");
				sb.append(strOriginalText);
				sb.append("\"的地点？");
				return new Triplet<MapbarAreaEntity, Boolean, String>(e1, true, sb.toString());
			}
		} else {
			// Zero or several detected areas both keep the default area and add no prompt.
			return new Triplet<MapbarAreaEntity, Boolean, String>(defaultArea, false, "");
		}
	}

	public final HashMap<String, String[]> generateSynonymsForSearcher() {
		// Returns null, not an empty map, when there are no synonym groups.
		if (synonyms == null || synonyms.length == 0) {
			return null;
		}
		HashMap<String, String[]> m = new HashMap<String, String[]>();
		for (int i = 0; i < synonyms.length; i++) {
			char[] ch = new char[synonyms[i].length];
			System.arraycopy(text, synonyms[i].offset, ch, 0, ch.length);
			HashSet<String> hash = new HashSet<String>();
			for (int j = 0; synonyms[i].synonyms != null && j < synonyms[i].synonyms.length; j++) {
				hash.add(synonyms[i].synonyms[j].word);
			}
			// The key is the surface text at the group's offset and length, and the HashSet drops
			// repeated synonyms and loses their order. Two groups with the same surface text share
			// one key, and the later one overwrites the earlier.
			m.put(new String(ch), hash.toArray(new String[hash.size()]));
		}
		return m;
	}

	public final String getStandardizationType(int wpos) {
		if (tokens.length <= wpos || wpos < 0) {
			return null;
		}
		// Scans types linearly for an entry whose span equals the token's span, and only the first
		// matching entry counts. It returns that entry's first type word, or null if the entry is
		// empty. An out-of-range position also gives null.
		for (int i = 0; i < types.length; i++) {
			if (tokens[wpos].offset == types[i].offset && tokens[wpos].length == types[i].length) {
				if (types[i].types == null || types[i].types.length == 0) {
					return null;
				} else {
					return types[i].types[0].word;
				}
			}
		}
		return null;
	}

	public final String getStandardizationTags(int wpos) {
		if (tokens.length <= wpos || wpos < 0) {
			return null;
		}
		// Works the same way as getStandardizationType, but over tags.
		for (int i = 0; i < tags.length; i++) {
			if (tokens[wpos].offset == tags[i].offset && tokens[wpos].length == tags[i].length) {
				if (tags[i].tags == null || tags[i].tags.length == 0) {
					return null;
				} else {
					return tags[i].tags[0].word;
				}
			}
		}
		return null;
	}

	/**
	 * 获取给定区间tokens的地址级别，最大的级别
	 */
	public final int level(int b, int e) {
		// Scans tokens b to e-1 and keeps a running level. It starts at -1, so an empty range
		// returns -1. Every token in the range must be filled.
		int level = -1;//最小级别
		int flag = -1;//上一个token的flag
		for (int i = b; i < e; i++) {			
			if (
					(tokens[i].flag == 104)//
					|| (tokens[i].flag == 106)//
					|| (tokens[i].flag == 108)//
					|| (tokens[i].flag == 110)//
					|| (tokens[i].flag == 112)//
					|| (tokens[i].flag == QASResultFlag.Sequence)//
					|| (tokens[i].flag == QASResultFlag.Separator)//
			) {
				// Skipped tokens also leave flag unchanged, so a number after a separator still
				// sees the token before the separator as its previous token.
				continue;
			}
			else if ((QASResultFlag.ProvinceShortName<=tokens[i].flag&&tokens[i].flag<=QASResultFlag.DistrictShortName)
					|| (QASResultFlag.Nation<=tokens[i].flag&&tokens[i].flag<=QASResultFlag.District) ) {//'行政级别'，不覆盖更高级别
				level = level == -1 ? 0 : level;
			} 
			else if (tokens[i].flag == QASResultFlag.Place) {//'地点'
				// Each of these branches keeps a finer level already found. For example, place then
				// town gives 5.
				level = level > 3 ? level : 5;
			} 
			else if (tokens[i].flag == QASResultFlag.Town) {//'城镇'
				level = level > 0 ? level : 1;
			} 
			else if (tokens[i].flag == QASResultFlag.Street) {//'道路'
				level = level > 2 ? level : 3;
			} 
			else if (tokens[i].flag == QASResultFlag.Village) {//'村'
				level = level > 1 ? level : 2;
			} 
			else if (tokens[i].flag == QASResultFlag.No
					|| tokens[i].flag == QASResultFlag.Unknown&&tokens[i].wk==WordKind.NUMBER ) {//'号'，上一个token的flag为4~6、9或45且级别不小于1才起作用
				// Example: street then number. The previous flag is 6, which lies in 4 to 6, and
				// the level is 3, which is at least 1, so the level becomes 5. A number directly
				// after a city name stays at 0.
				level = (QASResultFlag.Town <= flag && flag <= QASResultFlag.Street || flag == QASResultFlag.Place || flag==QASResultFlag.IndustrialPark) && 1 <= level ? 5 : level;
			} 
			else if (QASResultFlag.RealEstate<=tokens[i].flag&&tokens[i].flag<=QASResultFlag.ScenicSpot || tokens[i].flag == QASResultFlag.Bridge ) {//兴趣点/'桥'，级别不为7时设为6
				level = level != 7 ? 6 : level;
			} 
			else if ( QASResultFlag.Unit<=tokens[i].flag&&tokens[i].flag<=QASResultFlag.Building) {//'楼'，级别6起作用
				level = level == 6 ? 7 : level;
			} 
			else if (tokens[i].flag == QASResultFlag.AddressDescriptor) {//地址描述短语，级别不小于5且上一个token的flag不小于1才起作用
				// A descriptor only lowers a place-or-finer level to 4, and only when a real token
				// with flag at least 1 came before it.
				level = 5 <= level && flag >= 1 ? 4 : level;
			} 
			flag = tokens[i].flag;
		}
		// Results range from -1 to 7, and a higher value means a finer address.
		return level;
	}

	public ArrayList<String> toStringResult() {
		ArrayList<String> list=new ArrayList<String>();
		ArrayList<Triplet<MapbarSearchPattern.SearchType, MapbarSearchPattern.Priority, SearchQuery[]>> mapbar_result_list = generateMapbarSearchQuery();
		for (Triplet<MapbarSearchPattern.SearchType, MapbarSearchPattern.Priority, SearchQuery[]> triplet : mapbar_result_list) {
			StringBuilder sb=new StringBuilder();
			// Writes one line per search triplet. For example, a query with name and city gives
			// "SearchType:[..]=Priority:[..]=QueryKind:[..]=[city:..;name:..;]", and null fields
			// are left out.
			sb.append("SearchType:[" + triplet.one + "]=");
		    sb.append("Priority:[" + triplet.two + "]");
		    for ( int i = 0; i < triplet.three.length; i++) {
		    	StringBuilder tempSb = new StringBuilder();
				tempSb = triplet.three[i].province == null ? tempSb : tempSb.append("province:" + triplet.three[i].province + ";");
				tempSb = triplet.three[i].city == null ? tempSb : tempSb.append("city:" + triplet.three[i].city + ";");
				tempSb = triplet.three[i].district == null ? tempSb : tempSb.append("district:" + triplet.three[i].district + ";");
				tempSb = triplet.three[i].street == null ? tempSb : tempSb.append("street:" + triplet.three[i].street + ";");
				tempSb = triplet.three[i].name == null ? tempSb : tempSb.append("name:" + triplet.three[i].name + ";");
				tempSb = triplet.three[i].type == null ? tempSb : tempSb.append("type:" + triplet.three[i].type + ";");
				tempSb = triplet.three[i].tags == null ? tempSb : tempSb.append("tags:" + triplet.three[i].tags + ";");
				sb.append("=QueryKind:[" + triplet.three[i].queryKind + "]=[" + tempSb.toString() + "]");
		    }
			list.add(sb.toString());
		}		
		HashMap<String, String[]> syn = generateSynonymsForSearcher();
		if (syn != null) {
			// Writes all synonym groups on a single line, each as "Synonyms=[key:syn:syn]", in
			// HashMap order.
			StringBuilder sb=new StringBuilder();
			Iterator<Map.Entry<String, String[]>>iter = syn.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, String[]> entry = iter.next();
				sb.append("Synonyms=[" + entry.getKey());
				for (int i = 0; entry != null && i < entry.getValue().length; i++) {
					sb.append(":" + entry.getValue()[i]);
				}
				sb.append("]");
			}
			list.add(sb.toString());
		}
		StringBuffer sb=new StringBuffer();
		// Adds the brand line only when the brand set is non-null and non-empty.
		if(brand!=null&&brand.size()!=0){
			sb.append("Brand=[");
			for(String s:brand){
				sb.append(":" + s);
			}
			sb.append("]");
			list.add(sb.toString());
		}		
		return list;	
	}
	
	/**
	 * 搜索query的定义
	 */
	public static class SearchQuery {
		public MapbarSearchQuery.QueryKind queryKind = null;
		public String province = null;
		public String city = null;
		public String district = null;
		public String street = null;
		public String name = null;
		public String type = null;
		public String tags = null;
	}
}
