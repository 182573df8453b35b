/*
 * Turns an analysed query into the area entities it names, looking up each candidate string in
 * MapbarAreaDAT with the query's default area. A query whose standardized text contains either
 * office name in the pattern yields nothing. Otherwise a flag-sequence trie in MapbarQASAreaDAT
 * may pick which tokens to join into one name. Failing that, every token must be address-like,
 * candidates come from a forward pass and then a prefix and backward fallback, and entities with
 * overlapping codings are pruned.
 */
package com.ellaza.nlp.qas.area;

import com.ellaza.nlp.aas.area.MapbarAreaDAT;
import com.ellaza.nlp.aas.area.MapbarAreaEntity;
import com.ellaza.nlp.qas.QASResult;
import com.ellaza.nlp.qas.QASResultFlag;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MapbarQASAreaAnalyzer {
	private static MapbarAreaDAT MAPBAR_AREA_INDEXER = MapbarAreaDAT.getInstance();
	/**
	 * Its constructor wraps any load failure in a RuntimeException, so an unreadable area file
	 * makes this class fail to initialise.
	 */
	private static MapbarQASAreaDAT MAPBAR_CHANGE_AREA_DAT = MapbarQASAreaDAT.getInstance();

	public static MapbarAreaEntity[] analysis(QASResult qas) {
		// 查询北京办的时候 不 替换 为北京
		Pattern pattern = Pattern.compile("驻京办|驻京办事处");
		Matcher matcher = pattern.matcher(qas.standardization);
		if (matcher.find()) {
			return new MapbarAreaEntity[0];
		}
		// Each token's flag plus 3 is one trie step. Null means the flag sequence is unknown;
		// otherwise the array lists the token positions to join, in order.
		int[] index = MAPBAR_CHANGE_AREA_DAT.getSearchAreaIndex(qas);
		if (index != null) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < index.length; i++) {
				// Short-name flags form one contiguous range, and for them the expanded fullName
				// is appended instead of the raw text slice.
				if (QASResultFlag.ProvinceShortName <= qas.tokens[index[i]].flag && qas.tokens[index[i]].flag <= QASResultFlag.DistrictShortName) {
					sb.append(qas.tokens[index[i]].fullName);
				} else {
					sb.append(qas.text, qas.tokens[index[i]].offset, qas.tokens[index[i]].length);
				}
			}

			MapbarAreaEntity[] entities = new MapbarAreaEntity[1];
			// A miss yields an empty array, never an array holding null.
			entities[0] = MAPBAR_AREA_INDEXER.getMapbarAreaEntity(sb.toString().toCharArray(), qas.defaultArea);
			if (entities[0] == null) {
				return new MapbarAreaEntity[0];
			}
			return entities;
		}
		boolean isAddress = true;
		for (int i = 0; i < qas.tokens.length; i++) {
			// Any flag below 0 or above AddressDescriptor rejects the query, except Map and Space.
			if ((qas.tokens[i].flag < 0 || qas.tokens[i].flag > QASResultFlag.AddressDescriptor) && qas.tokens[i].flag != QASResultFlag.Map && qas.tokens[i].flag != QASResultFlag.Space) {// not area
				isAddress = false;
				break;
			}
		}
		if (!isAddress) {
			return new MapbarAreaEntity[0];
		}
		ArrayList<MapbarAreaEntity> entities = new ArrayList<MapbarAreaEntity>();
		StringBuilder sb = new StringBuilder();
		// Lookups happen only at the last token or at a Space or NearBy. The builder is not
		// cleared there, so tokens A, Space, B look up "A" and then "AB".
		for (int i = 0; i < qas.tokens.length; i++) {
			if (qas.tokens[i].flag >= QASResultFlag.Nation && qas.tokens[i].flag <= QASResultFlag.District) {
				sb.append(qas.text, qas.tokens[i].offset, qas.tokens[i].length);
				if (i == qas.tokens.length - 1) {
					MapbarAreaEntity entity = MAPBAR_AREA_INDEXER.getMapbarAreaEntity(sb.toString().toCharArray(), qas.defaultArea);
					if (entity != null) {
						entities.add(entity);
					}
				}
			} else if (QASResultFlag.ProvinceShortName <= qas.tokens[i].flag && qas.tokens[i].flag <= QASResultFlag.DistrictShortName) {
				sb.append(qas.tokens[i].fullName);
				if (i == qas.tokens.length - 1) {
					MapbarAreaEntity entity = MAPBAR_AREA_INDEXER.getMapbarAreaEntity(sb.toString().toCharArray(), qas.defaultArea);
					if (entity != null) {
						entities.add(entity);
					}
				}
			} else if (i != qas.tokens.length && (qas.tokens[i].flag == QASResultFlag.Space || qas.tokens[i].flag == QASResultFlag.NearBy)) {
				MapbarAreaEntity entity = MAPBAR_AREA_INDEXER.getMapbarAreaEntity(sb.toString().toCharArray(), qas.defaultArea);
				if (entity != null) {
					entities.add(entity);
				}
			} else {
				// Any other flag ends the pass, keeping entities already found.
				sb = new StringBuilder();
				break;
			}
		}
		// Fallback when the forward pass found nothing. Each loop starts from an empty builder. The
		// first loop prepends every non-negative token and looks up each growing string. The second
		// loop walks backwards.
		if (entities.size() == 0) {
			sb = new StringBuilder();
			for (int i = 0; i < qas.tokens.length; i++) {
				if (qas.tokens[i].flag >= 0) {
					// Tokens A, B, C are thus looked up as "A", then "BA", then "CBA".
					sb.insert(0, qas.text, qas.tokens[i].offset, qas.tokens[i].length);
					MapbarAreaEntity entity = MAPBAR_AREA_INDEXER.getMapbarAreaEntity(sb.toString().toCharArray(), qas.defaultArea);
					if (entity != null) {
						entities.add(entity);
					}
				}
			}
			sb = new StringBuilder();
			// Prepending while walking backwards keeps text order, and a Space or NearBy looks up
			// everything gathered to its right.
			for (int i = qas.tokens.length - 1; i >= 0; i--) {
				if (qas.tokens[i].flag >= QASResultFlag.Nation && qas.tokens[i].flag <= QASResultFlag.District) {
					sb.insert(0, qas.text, qas.tokens[i].offset, qas.tokens[i].length);
				} else if (QASResultFlag.ProvinceShortName <= qas.tokens[i].flag && qas.tokens[i].flag <= QASResultFlag.DistrictShortName) {
					sb.insert(0, qas.tokens[i].fullName);
					if (i == qas.tokens.length - 1) {
						MapbarAreaEntity entity = MAPBAR_AREA_INDEXER.getMapbarAreaEntity(sb.toString().toCharArray(), qas.defaultArea);
						if (entity != null) {
							entities.add(entity);
						}
					}
				} else if (qas.tokens[i].flag == QASResultFlag.Space || qas.tokens[i].flag == QASResultFlag.NearBy) {
					MapbarAreaEntity entity = MAPBAR_AREA_INDEXER.getMapbarAreaEntity(sb.toString().toCharArray(), qas.defaultArea);
					if (entity != null) {
						entities.add(entity);
					}
				} else {
					break;
				}
			}
		}
		// Equal codings keep the earlier entity. When one coding lies in (other.coding,
		// other.coding + other.length], the containing other entity is dropped; for example,
		// coding 100 with length 50 against coding 120 drops the 100 entry. After removing i, the
		// break lets i++ revisit the same slot.
		for (int i = 0; i < entities.size(); i++) {
			for (int j = i + 1; j < entities.size(); j++) {
				if (entities.get(i).coding == entities.get(j).coding) {
					entities.remove(j);
					j--;
				} else if (entities.get(i).coding < entities.get(j).coding && entities.get(j).coding <= entities.get(i).coding + entities.get(i).length) {
					entities.remove(i);
					i--;
					break;
				} else if (entities.get(j).coding < entities.get(i).coding && entities.get(i).coding <= entities.get(j).coding + entities.get(j).length) {
					entities.remove(j);
					j--;
				}
			}
		}
		return entities.toArray(new MapbarAreaEntity[entities.size()]);
	}
}
