/*
 * Describes one part of a map search as token positions in a QASResult and turns those positions
 * into text. The byte fields refer to tokens by index, with -1 for a missing province, city or
 * district and empty arrays for missing lists. toString renders a labelled readable form. The
 * generate*Field methods each build one search field, preferring a token's full name or
 * standardized word and falling back to the raw text slice.
 */
package com.ellaza.nlp.qas.query;

import com.ellaza.nlp.qas.QASResult;
import com.ellaza.util.common.StringUtil;

/**
 * 查询结构 描述了查询结构中每一部分，查询的类型 查询类型KeyWord（关键字搜索）， NearBy_Center（周边搜索调中心点），
 * NearBy_Context（周边搜索调查询内容），FromTo_From（两点路径搜索起点）， FromTo_To（两点路径搜索终点），<br>
 * 每一种查询类型对应的query意义有所不同<br>
 */
public class MapbarSearchQuery
{
	
	public static enum QueryKind
	{
		/**
		 * getQueryKind maps bytes with its own switch rather than the value field, so a new
		 * constant also needs a matching case there. Bytes with no case give UNKNOWN.
		 */
		UNKNOWN((byte) -1), KEYWORD((byte) 0), NEARBY_CENTER((byte) 1), NEARBY_CONTEXT((byte) 2), FROMTO_FROM((byte) 3), FROMTO_TO((byte) 4);
		protected final byte value;
		
		private QueryKind(byte value)
		{
			this.value = value;
		}
		
		public static QueryKind getQueryKind(byte value)
		{
			QueryKind kind = UNKNOWN;
			switch (value)
			{
			case -1:
				kind = UNKNOWN;
				break;
			case 0:
				kind = KEYWORD;
				break;
			case 1:
				kind = NEARBY_CENTER;
				break;
			case 2:
				kind = NEARBY_CONTEXT;
				break;
			case 3:
				kind = FROMTO_FROM;
				break;
			case 4:
				kind = FROMTO_TO;
				break;
			default:
				kind = UNKNOWN;
				break;
			}
			return kind;
		}
	}
	
	public QueryKind kind = null;
	/**
	 * Token indexes are bytes, so only positions up to 127 can be stored; -1 marks the part as
	 * missing.
	 */
	public byte province = -1;
	public byte city = -1;
	public byte district = -1;
	/**
	 * Lists start empty rather than null, so length reads and array copies still work for a query
	 * whose lists were never set.
	 */
	public byte[] street = new byte[0];
	public byte[] name = new byte[0];
	public byte[] type = new byte[0];
	public byte[] tags = new byte[0];
	
	public MapbarSearchQuery()
	{
	}
	
	/**
	 * A kind left at its null default falls to the last branch, as UNKNOWN does.
	 */
	public String toString(QASResult qasResult)
	{
		StringBuilder sb = new StringBuilder();
		if (kind == QueryKind.NEARBY_CENTER)
		{
			toStringBuilderWithoutQueryKind(qasResult, sb.append("周边搜索中心点："));
		}
		else if (kind == QueryKind.NEARBY_CONTEXT)
		{
			toStringBuilderWithoutQueryKind(qasResult, sb.append("周边搜索内容："));
		}
		else if (kind == QueryKind.KEYWORD)
		{
			toStringBuilderWithoutQueryKind(qasResult, sb.append("关键字搜索内容："));
		}
		else if (kind == QueryKind.FROMTO_FROM)
		{
			toStringBuilderWithoutQueryKind(qasResult, sb.append("两点路径搜索起点："));
		}
		else if (kind == QueryKind.FROMTO_TO)
		{
			toStringBuilderWithoutQueryKind(qasResult, sb.append("两点路径搜索终点："));
		}
		else
		{
			sb.append("无内容或存在错误");
		}
		return sb.toString();
	}
	
	private StringBuilder toStringBuilderWithoutQueryKind(QASResult qasResult, StringBuilder sb)
	{
		// Any index other than -1 is used without a bounds check, so it must be a valid position
		// in qasResult.tokens.
		sb = province != -1 ? sb.append("province：").append(qasResult.text, qasResult.tokens[province].offset, qasResult.tokens[province].length) : sb;
		sb = city != -1 ? sb.append("city：").append(qasResult.text, qasResult.tokens[city].offset, qasResult.tokens[city].length) : sb;
		sb = district != -1 ? sb.append("district：").append(qasResult.text, qasResult.tokens[district].offset, qasResult.tokens[district].length) : sb;
		// Each list adds its label once before its first element and a ':' before every element.
		// For example, street {2, 3} appends "：street", then ':' and the text of token 2, then ':'
		// and the text of token 3.
		for (int m = 0; street != null && m < street.length; m++)
		{
			if (m == 0)
			{
				sb.append("：street");
			}
			sb.append(':').append(qasResult.text, qasResult.tokens[street[m]].offset, qasResult.tokens[street[m]].length);
		}
		for (int n = 0; name != null && n < name.length; n++)
		{
			if (n == 0)
			{
				sb.append("：name");
			}
			sb.append(':').append(qasResult.text, qasResult.tokens[name[n]].offset, qasResult.tokens[name[n]].length);
		}
		for (int k = 0; type != null && k < type.length; k++)
		{
			if (k == 0)
			{
				sb.append("：type");
			}
			sb.append(':').append(qasResult.text, qasResult.tokens[type[k]].offset, qasResult.tokens[type[k]].length);
		}
		for (int k = 0; tags != null && k < tags.length; k++)
		{
			if (k == 0)
			{
				sb.append("：tag");
			}
			sb.append(':').append(qasResult.text, qasResult.tokens[tags[k]].offset, qasResult.tokens[tags[k]].length);
		}
		return sb;
	}
	
	public String generateProvinceField(QASResult qasResult)
	{
		// The bounds test makes an index past the token array give null instead of throwing. A
		// token with a non-empty fullName returns that name; otherwise the method returns the
		// characters the token covers in text.
		if (qasResult.tokens.length > province && province > -1)
		{
			if (!StringUtil.isEmpty(qasResult.tokens[province].fullName))
			{
				return qasResult.tokens[province].fullName;
			}
			else
			{
				// 是一个没分词的词，就直接显示
				char[] buf = new char[qasResult.tokens[province].length];
				System.arraycopy(qasResult.text, qasResult.tokens[province].offset, buf, 0, buf.length);
				return new String(buf);
			}
		}
		return null;
	}
	
	public String generateCityField(QASResult qasResult)
	{
		if (qasResult.tokens.length > city && city > -1)
		{
			if (!StringUtil.isEmpty(qasResult.tokens[city].fullName))
			{
				return qasResult.tokens[city].fullName;
			}
			else
			{
				// 是一个没分词的词，就直接显示
				char[] buf = new char[qasResult.tokens[city].length];
				System.arraycopy(qasResult.text, qasResult.tokens[city].offset, buf, 0, buf.length);
				return new String(buf);
			}
		}
		return null;
	}
	
	public String generateDistrictField(QASResult qasResult)
	{
		if (qasResult.tokens.length > district && district > -1)
		{
			if (!StringUtil.isEmpty(qasResult.tokens[district].fullName))
			{
				return qasResult.tokens[district].fullName;
			}
			else
			{
				// 是一个没分词的词，就直接显示
				char[] buf = new char[qasResult.tokens[district].length];
				System.arraycopy(qasResult.text, qasResult.tokens[district].offset, buf, 0, buf.length);
				return new String(buf);
			}
		}
		return null;
	}
	
	public String generateStreetField(QASResult qasResult)
	{
		StringBuilder sb = new StringBuilder();
		// The first street token is copied as raw text. Each later one goes through
		// cws.toStringWithoutPunctuationForSearcher over its offset-to-limit span and is joined
		// with ':'.
		for (int m = 0; street != null && m < street.length; m++)
		{
			if (m == 0)
			{
				sb.append(qasResult.text, qasResult.tokens[street[m]].offset, qasResult.tokens[street[m]].length);
			}
			else
			{
				int limit = qasResult.tokens[street[m]].offset + qasResult.tokens[street[m]].length;
				sb.append(':').append(qasResult.cws.toStringWithoutPunctuationForSearcher(':', qasResult.tokens[street[m]].offset, limit));// 去标点
			}
		}
		// An empty builder, from an empty list or from pieces that are all empty, gives null
		// rather than an empty string.
		return sb.length() == 0 ? null : sb.toString();
	}
	
	public String generateNameField(QASResult qasResult)
	{
		int limit;
		StringBuilder sb = new StringBuilder();
		// Unlike street, every name token, the first included, goes through the
		// punctuation-stripping call, and the pieces are joined with ':'.
		for (int n = 0; name != null && n < name.length; n++)
		{
			limit = qasResult.tokens[name[n]].offset + qasResult.tokens[name[n]].length;
			if (n == 0)
			{
				sb.append(qasResult.cws.toStringWithoutPunctuationForSearcher(':', qasResult.tokens[name[n]].offset, limit)); // 去标点
			}
			else
			{
				sb.append(':').append(qasResult.cws.toStringWithoutPunctuationForSearcher(':', qasResult.tokens[name[n]].offset, limit)); // 去标点
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}
	
	public String generateTypeField(QASResult qasResult)
	{
		StringBuilder sb = new StringBuilder();
		for (int k = 0; type != null && k < type.length; k++)
		{
			// The standardized word from the result replaces the token text when one exists;
			// otherwise the raw token text is used.
			String typeWord = qasResult.getStandardizationType(type[k]); // 取到标准词
			if (k == 0)
			{
				if (typeWord != null)
				{
					sb.append(typeWord);
				}
				else
				{
					sb.append(qasResult.text, qasResult.tokens[type[k]].offset, qasResult.tokens[type[k]].length);
				}
			}
			else
			{
				if (typeWord != null)
				{
					sb.append(':').append(typeWord);
				}
				else
				{
					sb.append(':').append(qasResult.text, qasResult.tokens[type[k]].offset, qasResult.tokens[type[k]].length);
				}
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}
	
	public String generateTagsField(QASResult qasResult)
	{
		StringBuilder sb = new StringBuilder();
		for (int k = 0; tags != null && k < tags.length; k++)
		{
			// Uses the same choice as generateTypeField, with the tags lookup in place of the type
			// lookup.
			String tagsWord = qasResult.getStandardizationTags(tags[k]);
			if (k == 0)
			{
				if (tagsWord != null)
				{
					sb.append(tagsWord);
				}
				else
				{
					sb.append(qasResult.text, qasResult.tokens[tags[k]].offset, qasResult.tokens[tags[k]].length);
				}
			}
			else
			{
				if (tagsWord != null)
				{
					sb.append(':').append(tagsWord);
				}
				else
				{
					sb.append(':').append(qasResult.text, qasResult.tokens[tags[k]].offset, qasResult.tokens[tags[k]].length);
				}
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
