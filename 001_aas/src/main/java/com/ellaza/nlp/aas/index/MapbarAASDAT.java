/*
 * Classifies address text by looking words up in a double-array trie held in static arrays. A
 * first character's code is its own state, each next state is BASE[state] plus the next character,
 * and that step is valid only when CHECK at that slot points back. ADDRESS_UNITS lists the address
 * entries ending at a state, and each entry links to a parent entry by state and slot. The private
 * constructor, reached through getInstance, fills the trie and the flag priority list, so every
 * other method needs that call first. Lookups turn a state into a flag through getAddressUnitFlag,
 * optionally keeping only entries tied to an area. flag labels a whole segmented sentence by
 * longest match, while isLogical and listCityName walk parent chains to check or infer the
 * administrative hierarchy.
 */
package com.ellaza.nlp.aas.index;

import com.ellaza.nlp.aas.AASResult;
import com.ellaza.nlp.aas.AASResultFlag;
import com.ellaza.nlp.aas.AASResultToken;
import com.ellaza.nlp.aas.area.MapbarAreaAnalyzer;
import com.ellaza.nlp.aas.area.MapbarAreaEntity;
import com.ellaza.nlp.aas.unit.AddressUnit;
import com.ellaza.nlp.cws.CWSResult;
import com.ellaza.nlp.cws.unit.Token;
import com.ellaza.nlp.cws.unit.WordKind;
import com.ellaza.util.tuples.Pair;
import com.ellaza.util.tuples.Triplet;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ResourceBundle;

public class MapbarAASDAT {

    /**
     * Transition table: BASE[s] + c is the slot for character c after state s, and a zero BASE
     * means no transition leaves s. States below 65535 stand for a single first character whose
     * index is that character, and getAddressUnitName relies on this to stop walking back.
     */
    private static int[] BASE = null;
    /**
     * CHECK[t] holds the state that t was entered from, so a lookup accepts a move only when it
     * matches; getAddressUnitName also uses it as a back pointer.
     */
    private static int[] CHECK = null;
    /**
     * Flags in descending priority, read by loadAASResultFlagPriority; getHighPriority uses them
     * to choose between differing flags found at one state.
     */
    private static short[] FLAG_PRIORITY = null;
    /**
     * Per state, the address entries whose name ends there, or null for states that end no name.
     * An entry's parent is the state of its enclosing area and its offset is the slot in that
     * state's array, so together they name one entry; a negative parent ends the chain.
     */
    private static AddressUnit[][] ADDRESS_UNITS = null;
    private static MapbarAASDAT instance = null;

    /**
     * Reads the bundle named MapbarAAS. When DATFlieInJar is false, the table is read straight
     * from the DATFileName path; otherwise it is looked up on the context classpath first and then
     * as a file. Any failure, including a missing key, is rethrown unchecked, so getInstance
     * throws and instance stays null.
     */
    private MapbarAASDAT() {
        try {
            ResourceBundle bundle = ResourceBundle.getBundle("MapbarAAS");
            if ("false".equalsIgnoreCase(bundle.getString("DATFlieInJar"))) {
                loadBinaryDATFromFile(bundle.getString("DATFileName"));
            }
            else {
                loadBinaryDATFromJarOrFile(bundle.getString("DATFileName"));
            }
            // The priority list is separate from the trie; any lookup that meets differing flags
            // needs it through getHighPriority.
            loadAASResultFlagPriority();
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Synchronized so that concurrent first calls build the tables only once.
     */
    public static synchronized MapbarAASDAT getInstance() {
        if (instance == null) {
            instance = new MapbarAASDAT();
        }
        return instance;
    }

    public int getAASResultFlag(String text) {
        if (text == null) {
            return -1;
        }
        return getAASResultFlag(text.trim().toCharArray(), null);
    }

    /**
     * A null area means no filter. An area that is not itself a name in the trie also gives no
     * filter, because getDATIndex returns -1 for it.
     */
    public int getAASResultFlag(String text, String area) {
        if (text == null) {
            return -1;
        }
        if (area == null) {
            return getAASResultFlag(text.trim().toCharArray(), null);
        }
        return getAASResultFlag(text.trim().toCharArray(), area.trim().toCharArray());
    }

    public int getAASResultFlag(char[] text) {
        return getAASResultFlag(text, 0, text.length, null);
    }

    public int getAASResultFlag(char[] text, int offset, int length) {
        return getAASResultFlag(text, offset, length, null);
    }

    public int getAASResultFlag(char[] text, char[] area) {
        return getAASResultFlag(text, 0, text.length, area);
    }

    /**
     * Walks the characters from start through start + length - 1 as one trie path and returns the
     * flag of the state reached, or -1 when any step fails or that state ends no name. Example:
     * for text abc with start 1 and length 2, the walk begins at state b and moves to BASE[b] + c
     * only if CHECK there equals b; the flag of that state is returned.
     */
    public int getAASResultFlag(char[] text, int start, int length, char[] area) {
        if (text == null || text.length == 0) {
            return -1;
        }
        if (start < 0 || start + length > text.length) {
            return -1;
        }
        int offset = text[start];
        int iArea = this.getDATIndex(area);
        // A zero BASE means no word starts with this character.
        if (BASE[offset] == 0) {
            return -1;
        }
        for (int index = start + 1; index < start + length; index++) {
            if (CHECK[BASE[offset] + text[index]] != offset) {
                return -1;
            }
            offset = BASE[offset] + text[index];
        }
        if (ADDRESS_UNITS[offset] == null) {
            return -1;
        }
        // Only the flag is returned; the score and the entry slot are dropped.
        Triplet<Short, Float, Integer> triplet = getAddressUnitFlag(offset, iArea);
        return triplet.one;
    }

    /**
     * Labels each segmented token, joining neighbouring tokens when their text together forms a
     * known name. For every start token, the trie is walked character by character across token
     * boundaries. At each boundary, a state with a flag overwrites result.tokens[resultIndex] with
     * a token covering all tokens so far, so the longest match wins. The caller sizes
     * result.tokens: at most one entry per CWS token is written, and later slots are left
     * untouched.
     */
    public AASResult flag(AASResult result, CWSResult cws, String strArea) {
        int index = 0;
        int begin = 0;
        int end = 0;
        int resultIndex = 0;
        // An area unknown to the trie gives -1, which turns off the area filter.
        int iArea = this.getDATIndex(strArea);
        while (index < cws.tokens.length) {
            begin = cws.tokens[index].offset;
            end = cws.tokens[index].offset + cws.tokens[index].length;
            int offset = cws.text[begin];
            // counter counts the tokens passed so far, token holds how many tokens the best match
            // consumed, and length counts the sub-tokens walked, where a phrase token adds one per
            // part.
            int counter = 0;
            int token = 0;
            int length = 0;
            if (BASE[offset] != 0) {
                while (begin < end) {
                    // begin has just reached the end of the current token, so the path so far is a
                    // candidate ending on a token boundary; matches that end inside a token are
                    // never tested.
                    if (++begin == end) {
                        Triplet<Short, Float, Integer> triplet = getAddressUnitFlag(offset, iArea);
                        // length grows at every boundary, matched or not, so it always equals the
                        // sub-tokens walked so far when a later match needs it.
                        if (cws.tokens[index + counter].word.wk == WordKind.PHRASE) {
                            length += cws.tokens[index + counter].word.phrase.length;
                        }
                        else {
                            length += 1;
                        }
                        if (triplet.one != -1) {
                            // A later, longer match replaces both token and the entry at
                            // resultIndex.
                            token = counter + 1;
                            result.tokens[resultIndex] = new AASResultToken(cws.tokens[index].offset, begin - cws.tokens[index].offset, triplet.one, triplet.two);
                            // coding keeps the trie state so that isLogical and listCityName can
                            // read its entries later.
                            result.tokens[resultIndex].coding = offset;
                            // A match spanning more than one sub-token becomes a phrase whose
                            // parts are rebuilt from the source tokens, with offsets relative to
                            // the start token. Example: a start token at 10 and a two-token match
                            // whose second token is at 12 give parts at 0 and 2. The offsets are
                            // cast to byte.
                            if (length != 1) {
                                Token[] phrase = new Token[length];
                                int m = 0;
                                int n = 0;
                                while (n < length) {
                                    if (cws.tokens[index + m].word.wk == WordKind.PHRASE) {
                                        int j = 0;
                                        while (j < cws.tokens[index + m].word.phrase.length) {
                                            phrase[n] = new Token();
                                            phrase[n].offset = ((byte) (cws.tokens[index + m].offset - cws.tokens[index].offset + cws.tokens[index + m].word.phrase[j].offset));
                                            phrase[n].length = cws.tokens[index + m].word.phrase[j].length;
                                            phrase[n].wk = cws.tokens[index + m].word.phrase[j].wk;
                                            j++;
                                            n++;
                                        }
                                    }
                                    else {
                                        phrase[n] = new Token();
                                        phrase[n].offset = ((byte) (cws.tokens[index + m].offset - cws.tokens[index].offset));
                                        phrase[n].length = ((byte) cws.tokens[index + m].length);
                                        phrase[n].wk = cws.tokens[index + m].word.wk;
                                        n++;
                                    }
                                    m++;
                                }
                                result.tokens[resultIndex].phrase = phrase;
                                result.tokens[resultIndex].wk = WordKind.PHRASE;
                            }
                            else {
                                result.tokens[resultIndex].wk = cws.tokens[index].word.wk;
                            }
                            // Short-name flags also get the name of the full entry they point to.
                            if ((AASResultFlag.ProvinceShortName <= triplet.one && triplet.one <= AASResultFlag.DistrictShortName)) {
                                result.tokens[resultIndex].fullName = getFullName(offset, iArea, triplet.one);
                            }
                            else {
                                result.tokens[resultIndex].fullName = null;
                            }
                        }
                        // The walk stops when no token follows; otherwise end moves to the end of
                        // the next token and the walk goes on into it.
                        if (++counter + index >= cws.tokens.length) {
                            break;
                        }
                        end = cws.tokens[index + counter].offset + cws.tokens[index + counter].length;
                    }
                    // begin now indexes the next character, inside the same token or at the start
                    // of the next one. A failed transition ends the search and keeps whatever
                    // match was last recorded.
                    if (CHECK[BASE[offset] + cws.text[begin]] != offset) {
                        break;
                    }
                    offset = BASE[offset] + cws.text[begin];
                }
            }
            // No name matched from this token, so it is copied through alone with score 0. It is
            // flagged as punctuation if the segmenter marked it so, and as unknown otherwise.
            if (token == 0) {
                result.tokens[resultIndex] = new AASResultToken(cws.tokens[index].offset, cws.tokens[index].length, AASResultFlag.Unknown, 0.0F);
                result.tokens[resultIndex].wk = cws.tokens[index].word.wk;
                result.tokens[resultIndex].flag = (cws.tokens[index].word.wk == WordKind.PUNCTUATION ? AASResultFlag.Punctuation : AASResultFlag.Unknown);
                result.tokens[resultIndex].phrase = cws.tokens[index].word.phrase;
                index++;
            }
            else {
                // Skips every token that the longest match covered.
                index += token;
            }
            resultIndex++;
        }
        return result;
    }

    /**
     * Same walk as getAASResultFlag over charArray[begin, end) with no area. end is exclusive, and
     * the bounds are not checked here.
     */
    public short flag(char[] charArray, int begin, int end) {
        int offset = charArray[begin];
        if (BASE[offset] == 0) {
            return -1;
        }
        for (int index = begin + 1; index < end; index++) {
            if (CHECK[BASE[offset] + charArray[index]] != offset) {
                return -1;
            }
            offset = BASE[offset] + charArray[index];
        }
        // getAddressUnitFlag returns -1 when the final state ends no name.
        Triplet<Short, Float, Integer> triplet = getAddressUnitFlag(offset, -1);
        return triplet.one;
    }

    /**
     * Short province and city names take the parent of entry 0 directly. For other short names,
     * the first entry whose ancestor chain passes through the area is used. With no area, iArea is
     * -1 and an entry matches once its walk reaches a parent of -1. Returns null if nothing
     * matches.
     */
    private String getFullName(int offset, int iArea, short flag) {
        if (flag == AASResultFlag.ProvinceShortName || flag == AASResultFlag.CityShortName) {
            return getAddressUnitName(ADDRESS_UNITS[offset][0].parent);
        }
        for (int index = 0; index < ADDRESS_UNITS[offset].length; index++) {
            if (isChild(offset, index, iArea)) {
                return getAddressUnitName(ADDRESS_UNITS[offset][index].parent);
            }
        }
        return null;
    }

    /**
     * Rebuilds the text of a state by following CHECK back to the root and prepending each
     * character, which equals the state minus the BASE of its predecessor. Example: a state t
     * entered from s by character c has t = BASE[s] + c, so c = t - BASE[s]. The loop stops at a
     * state below 65535, whose index is the first character itself.
     */
    private String getAddressUnitName(int index) {
        StringBuilder sb = new StringBuilder();
        while (index >= 65535) {
            // The left operand reads index before the assignment inside the brackets moves it to
            // the predecessor.
            int code = index - BASE[index = CHECK[index]];
            sb.insert(0, (char) code);
        }
        sb.insert(0, (char) index);
        return sb.toString();
    }

    /**
     * Chooses one flag for a trie state and returns it with a score of 100 or 0 and the slot of
     * the chosen entry. An area of -1 considers every entry. Any other area keeps only entries
     * linked to it through parent chains, in either direction.
     */
    private Triplet<Short, Float, Integer> getAddressUnitFlag(int coding, int iArea) {
        if (coding == -1 || ADDRESS_UNITS[coding] == null) {
            return new Triplet<Short, Float, Integer>((short) -1, 0.0F, -1);
        }
        // A lone entry flagged between Door and BOS, or a first entry that is a province or city
        // short name, is returned at once with slot 0, skipping frequency and area.
        if ((ADDRESS_UNITS[coding].length == 1 && AASResultFlag.Door <= ADDRESS_UNITS[coding][0].flag && ADDRESS_UNITS[coding][0].flag <= AASResultFlag.BOS) || ADDRESS_UNITS[coding][0].flag == AASResultFlag.ProvinceShortName || ADDRESS_UNITS[coding][0].flag == AASResultFlag.CityShortName) {
            return new Triplet<Short, Float, Integer>(ADDRESS_UNITS[coding][0].flag, 100.0F, 0);
        }
        int index = 0;
        short flag = -1;
        short frequency = -1;
        short offset = -1;
        if (iArea == -1) {
            for (index = 0; index < ADDRESS_UNITS[coding].length; index++) {
                // Uses >=, so among equal frequencies the later entry wins. The offset is set
                // with the chosen entry only.
                if (ADDRESS_UNITS[coding][index].frequency >= frequency) {
                    offset = ((short) index);
                    // When flags differ, the priority list decides, so the returned flag can
                    // differ from the flag of the entry at offset. Example: entries (City, 5) then
                    // (District, 5) end with offset 1 and whichever of the two flags comes first
                    // in FLAG_PRIORITY.
                    if ((flag == -1) || (flag == ADDRESS_UNITS[coding][index].flag)) {
                        flag = ADDRESS_UNITS[coding][index].flag;
                    }
                    else {
                        flag = getHighPriority(flag, ADDRESS_UNITS[coding][index].flag);
                    }
                    frequency = ADDRESS_UNITS[coding][index].frequency;
                }
            }
        }
        else {
            for (index = 0; index < ADDRESS_UNITS[coding].length; index++) {
                // A full province, city or district entry wins outright, even if it lies outside
                // the area.
                if (AASResultFlag.Province <= ADDRESS_UNITS[coding][index].flag && ADDRESS_UNITS[coding][index].flag <= AASResultFlag.District) {
                    return new Triplet<Short, Float, Integer>(ADDRESS_UNITS[coding][index].flag, 100.0F, index);
                }
                // Otherwise an entry counts only if it lies under the area or the area lies under
                // this state.
                if ((ADDRESS_UNITS[coding][index].frequency >= frequency) && (isChild(coding, index, iArea) || isChild(iArea, coding))) {
                    offset = ((short) index);
                    if ((flag == -1) || (flag == ADDRESS_UNITS[coding][index].flag)) {
                        flag = ADDRESS_UNITS[coding][index].flag;
                    }
                    else {
                        flag = getHighPriority(flag, ADDRESS_UNITS[coding][index].flag);
                    }
                    frequency = ADDRESS_UNITS[coding][index].frequency;
                }
            }
        }

        // No entry qualified, so the flag is -1 with score 0, and offset may still be -1.
        if (flag == -1) {
            return new Triplet<Short, Float, Integer>(flag, 0.0F, (int) offset);
        }
        return new Triplet<Short, Float, Integer>(flag, 100.0F, (int) offset);
    }

    /**
     * Returns whichever of f1 and f2 appears first in FLAG_PRIORITY. If neither is listed, it
     * returns f1 unless f1 is -1, then f2.
     */
    private short getHighPriority(short f1, short f2) {
        for (int index = 0; index < FLAG_PRIORITY.length; index++) {
            if ((FLAG_PRIORITY[index] == f1) || (FLAG_PRIORITY[index] == f2)) {
                return FLAG_PRIORITY[index];
            }
        }
        if (f1 != -1) {
            return f1;
        }
        if (f2 != -1) {
            return f2;
        }
        return -1;
    }

    /**
     * Exact lookup of a whole trimmed string. It returns the state only when that state ends a
     * name, and -1 for null, blank or unknown text.
     */
    private int getDATIndex(String text) {
        if (text == null) {
            return -1;
        }
        text = text.trim();
        if (text.isEmpty()) {
            return -1;
        }
        char[] charArray = text.toCharArray();
        int offset = charArray[0];
        if (BASE[offset] == 0) {
            return -1;
        }
        for (int index = 1; index < charArray.length; index++) {
            if (CHECK[BASE[offset] + charArray[index]] != offset) {
                return -1;
            }
            offset = BASE[offset] + charArray[index];
        }
        if (ADDRESS_UNITS[offset] == null) {
            return -1;
        }
        return offset;
    }

    /**
     * Same lookup as the String form, but without trimming.
     */
    private int getDATIndex(char[] text) {
        if (text == null || text.length == 0) {
            return -1;
        }
        int offset = text[0];
        if (BASE[offset] == 0) {
            return -1;
        }
        for (int index = 1; index < text.length; index++) {
            if (CHECK[BASE[offset] + text[index]] != offset) {
                return -1;
            }
            offset = BASE[offset] + text[index];
        }
        if (ADDRESS_UNITS[offset] == null) {
            return -1;
        }
        return offset;
    }

    /**
     * True when any entry of child has parent somewhere on its ancestor chain. Entries with parent
     * -1 are skipped, so a name whose entries are all top-level is never a child.
     */
    public boolean isChild(int child, int parent) {
        if (ADDRESS_UNITS[child] == null) {
            return false;
        }
        for (int index = 0; index < ADDRESS_UNITS[child].length; index++) {
            if (ADDRESS_UNITS[child][index].parent != -1) {
                if (isChild(child, index, parent)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True when the two names lie on one line of descent, in either direction. Each name is looked
     * up without an area. A short name is replaced by the parent of its chosen entry, which is the
     * state of its full name, so short and full forms of related areas still compare.
     */
    public boolean isLogical(char[] o1, char[] o2) {
        if ((o1 == null) || (o1.length == 0)) {
            return false;
        }
        if ((o2 == null) || (o2.length == 0)) {
            return false;
        }
        int o1_index = getDATIndex(o1);
        int o2_index = getDATIndex(o2);
        if ((o1_index == -1) || (o2_index == -1)) {
            return false;
        }
        Triplet<Short, Float, Integer> o1_flag = getAddressUnitFlag(o1_index, -1);
        Triplet<Short, Float, Integer> o2_flag = getAddressUnitFlag(o2_index, -1);
        o1_index = ((AASResultFlag.ProvinceShortName <= o1_flag.one) && (o1_flag.one <= AASResultFlag.DistrictShortName)) ? ADDRESS_UNITS[o1_index][o1_flag.three].parent : o1_index;
        o2_index = ((AASResultFlag.ProvinceShortName <= o2_flag.one) && (o2_flag.one <= AASResultFlag.DistrictShortName)) ? ADDRESS_UNITS[o2_index][o2_flag.three].parent : o2_index;
        return isChild(o1_index, o2_index) || isChild(o2_index, o1_index);
    }

    /**
     * Checks that the confident tokens in [offset, offset + length) form one consistent hierarchy.
     * Tokens scored 99 or less, or with a coding outside BASE, or with a flag outside 0 to 99, are
     * ignored. Levels 0 to 3 are the administrative ones, and the first such token becomes the
     * anchor. Tokens at other levels must only descend from the anchor, once there is one.
     */
    public boolean isLogical(AASResult aas, int offset, int length) {
        if ((offset < 0) || (offset + length > aas.tokens.length)) {
            return false;
        }
        int previousFlag = -1;
        int previousIndex = -1;
        int currentFlag = -1;
        int currentIndex = -1;
        for (int index = offset; index < offset + length; index++) {
            if ((aas.tokens[index].confidenceScore <= 99.0F) || (aas.tokens[index].coding < 0) || (aas.tokens[index].coding >= BASE.length) ||
                (100 <= aas.tokens[index].flag) || (aas.tokens[index].flag < 0)) {
                continue;
            }
            // A short name is checked through its full-name state, the parent of entry 0, and its
            // flag minus 10 is used as its level.
            if ((AASResultFlag.ProvinceShortName <= aas.tokens[index].flag) && (aas.tokens[index].flag <= AASResultFlag.DistrictShortName)) {
                currentIndex = ADDRESS_UNITS[aas.tokens[index].coding][0].parent;
                currentFlag = aas.tokens[index].flag - 10;
            }
            else {
                currentIndex = aas.tokens[index].coding;
                currentFlag = aas.tokens[index].flag;
            }
            if ((currentFlag < 0) || (currentFlag > 3)) {
                if (previousFlag == -1 || previousIndex == -1) {
                    continue;
                }
                if (!isChild(currentIndex, previousIndex)) {
                    return false;
                }
            }
            else if (previousFlag == -1 && previousIndex == -1) {
                previousFlag = currentFlag;
                previousIndex = currentIndex;
            }
            else if (previousFlag <= currentFlag) {
                if (!isChild(currentIndex, previousIndex)) {
                    return false;
                }
                previousFlag = currentFlag;
                previousIndex = currentIndex;
            }
            else if (!isChild(previousIndex, currentIndex)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Infers the cities an address names, each with a score. For every confident token, each entry
     * carrying the token's flag is walked up through its parents to the first province or city
     * entry. A city found there is added with a score of 99.9 divided by the number of such
     * entries, or that share is added to its existing score, capped at 99.9.
     */
    public ArrayList<Pair<String, Float>> listCityName(AASResult aas) {
        int previous = -1;
        int current = -1;
        int num = 0;
        ArrayList<Pair<String, Float>> result = new ArrayList<Pair<String, Float>>();
        HashMap<String, Integer> map = new HashMap<String, Integer>();
        for (int index = 0; index < aas.tokens.length; index++) {
            // Skips tokens scored 99 or less, tokens whose coding is outside BASE or points to a
            // state with no entries, and tokens with a flag outside 1 to 99.
            if ((aas.tokens[index].confidenceScore <= 99.0F) || (aas.tokens[index].coding < 0) || aas.tokens[index].coding >= BASE.length ||
                    (aas.tokens[index].flag <= 0) || (100 <= aas.tokens[index].flag) ||
                    ADDRESS_UNITS[aas.tokens[index].coding] == null) {
                continue;
            }
            int counter = 0;
            int parent = -1;
            int offset = -1;
            // counter is the number of entries sharing the token's flag, so an ambiguous name
            // spreads its 99.9 across them; two candidate cities get 49.95 each.
            for (int i = 0; i < ADDRESS_UNITS[aas.tokens[index].coding].length; i++) {
                if (ADDRESS_UNITS[aas.tokens[index].coding][i].flag == aas.tokens[index].flag) {
                    counter++;
                }
            }
            ArrayList<Pair<String, Float>> list = new ArrayList<Pair<String, Float>>();
            ++current;
            for (int i = 0; i < ADDRESS_UNITS[aas.tokens[index].coding].length; i++) {
                if (ADDRESS_UNITS[aas.tokens[index].coding][i].flag == aas.tokens[index].flag) {
                    parent = aas.tokens[index].coding;
                    offset = i;
                    num = 0;
                    // num counts the entries on the walk that are neither province, city nor their
                    // short names, so it stays 0 only when every entry passed on the way up is one
                    // of those.
                    while (parent != -1) {
                        if (ADDRESS_UNITS[parent][offset].flag != AASResultFlag.ProvinceShortName &&
                            ADDRESS_UNITS[parent][offset].flag != AASResultFlag.CityShortName &&
                            ADDRESS_UNITS[parent][offset].flag != AASResultFlag.Province &&
                            ADDRESS_UNITS[parent][offset].flag != AASResultFlag.City) {
                            num++;
                        }
                        if (ADDRESS_UNITS[parent][offset].flag == AASResultFlag.Province ||
                            ADDRESS_UNITS[parent][offset].flag == AASResultFlag.City) {
                            String name = getAddressUnitName(parent);
                            MapbarAreaEntity entity = MapbarAreaAnalyzer.getMapbarAreaEntity(name.toCharArray());
                            if (entity != null && entity.isCity) {
                                Integer temp = map.get(name);
                                // A new city is listed only when num is 0 or the list is still
                                // empty, so a lower-level name contributes a new city only as the
                                // first one.
                                if (temp == null && (num == 0 || result.size() == 0)) {
                                    result.add(new Pair<String, Float>(name, 99.9F / counter));
                                    map.put(name, result.size() - 1);
                                }
                                else if (temp != null) {
                                    result.get(temp).two = result.get(temp).two +
                                        99.9F / counter > 99.9F ? 99.9F : result.get(temp).two + 99.9F / counter;
                                    // From the second qualifying token onward, reinforcing a
                                    // listed city copies the list into list. At the end of the
                                    // token, result is replaced by that copy, so cities appended
                                    // for this token after the copy are not kept.
                                    if (previous != -1 && previous != current) {
                                        list.clear();
                                        list.addAll(result);
                                    }
                                }
                            }
                            // The walk stops at the first province or city, whether or not the
                            // area analyzer marks it as a city.
                            break;
                        }
                        // Steps to the parent entry: parent gives the state, and offset gives the
                        // slot in that state's array.
                        int temp = parent;
                        parent = ADDRESS_UNITS[temp][offset].parent;
                        offset = ADDRESS_UNITS[temp][offset].offset;
                    }
                }
            }
            previous = current;
            result = list.size() > 0 ? list : result;
        }
        return result;
    }

    /**
     * Walks the ancestor chain starting at entry index of child and returns true as soon as a
     * parent equals parent. The walk ends when a parent below 0 is reached.
     */
    private boolean isChild(int child, int index, int parent) {
        while (child >= 0) {
            if (ADDRESS_UNITS[child][index].parent == parent) {
                return true;
            }
            int temp = child;
            child = ADDRESS_UNITS[temp][index].parent;
            index = ADDRESS_UNITS[temp][index].offset;
        }
        return false;
    }

    /**
     * Reads the table file into memory in one piece and parses it. The big-endian layout is an int
     * total length counting its own 8 header bytes and an int state count. Then, per state, come
     * an int BASE, an int CHECK, a short entry count and that many entries of int parent, short
     * offset, short flag and short frequency.
     */
    private synchronized void loadBinaryDATFromFile(String fileName) throws IOException {
        DataInputStream is = new DataInputStream(new FileInputStream(fileName));
        int length = is.readInt();
        int size = is.readInt();
        byte[] bytes = new byte[length - 8];
        // The whole body is read before the bulk parse.
        is.readFully(bytes);
        ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
        BASE = new int[size];
        CHECK = new int[size];
        ADDRESS_UNITS = new AddressUnit[size][];
        for (int index = 0; index < size; index++) {
            BASE[index] = byteBuffer.getInt();
            CHECK[index] = byteBuffer.getInt();
            // This short is the number of entries at the state; zero or less leaves the state's
            // slot null.
            short flag = byteBuffer.getShort();
            if (flag > 0) {
                ADDRESS_UNITS[index] = new AddressUnit[flag];
                for (int i = 0; i < flag; i++) {
                    ADDRESS_UNITS[index][i] = new AddressUnit();
                    ADDRESS_UNITS[index][i].parent = byteBuffer.getInt();
                    ADDRESS_UNITS[index][i].offset = byteBuffer.getShort();
                    ADDRESS_UNITS[index][i].flag = byteBuffer.getShort();
                    ADDRESS_UNITS[index][i].frequency = byteBuffer.getShort();
                }
            }
        }
        is.close();
    }

    /**
     * Parses the same layout as loadBinaryDATFromFile, but reads each field straight from the
     * stream instead of buffering the body.
     */
    private synchronized void loadBinaryDATFromJarOrFile(String fileName) throws IOException {
        DataInputStream is = new DataInputStream(getInputStream(fileName));
        // total length header, not needed when reading from the stream directly
        is.readInt();
        int size = is.readInt();
        BASE = new int[size];
        CHECK = new int[size];
        ADDRESS_UNITS = new AddressUnit[size][];
        for (int index = 0; index < size; index++) {
            BASE[index] = is.readInt();
            CHECK[index] = is.readInt();
            short flag = is.readShort();
            if (flag > 0) {
                ADDRESS_UNITS[index] = new AddressUnit[flag];
                for (int i = 0; i < flag; i++) {
                    ADDRESS_UNITS[index][i] = new AddressUnit();
                    ADDRESS_UNITS[index][i].parent = is.readInt();
                    ADDRESS_UNITS[index][i].offset = is.readShort();
                    ADDRESS_UNITS[index][i].flag = is.readShort();
                    ADDRESS_UNITS[index][i].frequency = is.readShort();
                }
            }
        }
        is.close();
    }

    /**
     * Tries the context class loader first, so a classpath resource wins over a file of the same
     * name; FileInputStream throws if neither exists.
     */
    private InputStream getInputStream(String name) throws IOException {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        InputStream is = cl.getResourceAsStream(name);
        if (is != null) {
            return is;
        }
        return new FileInputStream(name);
    }

    /**
     * The resource name is resolved relative to this class's package.
     */
    private void loadAASResultFlagPriority() throws IOException {
        // The priority file is an int count, then that many shorts. Earlier entries have higher
        // priority.
        DataInputStream is = new DataInputStream(MapbarAASDAT.class.getResource("AASResultFlag.Priority").openStream());
        FLAG_PRIORITY = new short[is.readInt()];
        for (int index = 0; index < FLAG_PRIORITY.length; index++) {
            FLAG_PRIORITY[index] = is.readShort();
        }
        is.close();
    }
}
