/*
 * Turns a free-text place query plus a default city into a QASResult. analysis first checks
 * whether the input is the prompt sentence that QASResult.generateMapbarSearchArea builds, and if
 * so takes the keyword and area from it. The text is then standardized, segmented and tagged, and
 * the search area is resolved. Each later analyzer writes one field of the shared result, and the
 * later ones read what the earlier ones stored, so the call order matters. Any exception is logged
 * and turned into a null result, the same value returned for empty text.
 */
package com.ellaza.nlp.qas;

import com.ellaza.nlp.aas.AASResult;
import com.ellaza.nlp.aas.MapbarAAS;
import com.ellaza.nlp.aas.area.MapbarAreaAnalyzer;
import com.ellaza.nlp.aas.area.MapbarAreaEntity;
import com.ellaza.nlp.cws.CWSResult;
import com.ellaza.nlp.cws.MapbarCWS;
import com.ellaza.nlp.qas.area.MapbarQASAreaAnalyzer;
import com.ellaza.nlp.qas.halfword.MapbarHalfWordAnalyzer;
import com.ellaza.nlp.qas.keyword.MapbarKeywordAnalyzer;
import com.ellaza.nlp.qas.query.MapbarSearchPatternAnalyzer;
import com.ellaza.nlp.qas.standard.MapbarStandardization;
import com.ellaza.nlp.qas.synonym.MapbarSynonymAnalyzer;
import com.ellaza.nlp.qas.tag.MapbarTagAnalyzer;
import com.ellaza.nlp.qas.type.MapbarTypeAnalyzer;
import com.ellaza.util.common.StringUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class MapbarQAS {
	private final static Logger log = Logger.getLogger(MapbarQAS.class);

	/**
	 * 分析字符串，并返回结果
	 * @param context 输入的字符串
	 * @param city 默认区域
	 */
	public static final QASResult analysis(String context, String city) {
		try {
			// When the input has the prompt form "在X找名称中含有"Y"的地点？", Y becomes the text to analyse
			// and X replaces the caller's city. The result still stores the untouched context and
			// city.
			Pattern p=Pattern.compile("在(.+)找名称中含有\"(.+)\"的地点？");
			Matcher m=p.matcher(context);
			String text = context;
			String defaultArea = city;
			if(m.find()){
				text = m.group(2);
				defaultArea=m.group(1);
			}
			if (StringUtil.isEmpty(text)) {
				return null;
			}
			//标准化处理
			char[] chars = MapbarStandardization.standardize(text.trim().toCharArray());
			//分词
			CWSResult cws = MapbarCWS.segment(chars);
			//词性标注
			AASResult aas = MapbarAAS.analysis(cws, defaultArea);
			//搜索域
			MapbarAreaEntity areaEntity = MapbarAreaAnalyzer.getMapbarAreaEntity(defaultArea);
			// An area name that does not resolve falls back to the entity for "中国", so the result
			// always gets a lookup value for its default area.
			if(areaEntity == null){
				areaEntity = MapbarAreaAnalyzer.getMapbarAreaEntity("中国");
			}
			//返回结果
			QASResult r = MapbarKeywordAnalyzer.getKeywordFlag(
					new QASResult(context, city, chars, cws, aas, areaEntity));
			//生僻字处理
			r.halfWords = MapbarHalfWordAnalyzer.getMapbarHalfWords(cws);
			//同义词处理
			r.synonyms = MapbarSynonymAnalyzer.query(cws, areaEntity);
			//分类词处理
			r.types = MapbarTypeAnalyzer.query(cws, r, areaEntity);
			//标签词处理
			r.tags = MapbarTagAnalyzer.query(cws, r, areaEntity);
			//搜索域分析
			r.areas = MapbarQASAreaAnalyzer.analysis(r);
			//搜索模式分析
			r.patterns = (new MapbarSearchPatternAnalyzer()).analysis(r);
			return r;
		} catch (Exception e) {
			// The input string is the log message, so a failing query can be found in the logs.
			// The caller only sees null.
			log.error(context, e);
		}
		return null;
	}
}
