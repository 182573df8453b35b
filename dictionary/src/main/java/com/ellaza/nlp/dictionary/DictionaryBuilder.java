package com.ellaza.nlp.dictionary;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 词典生成器：由各部分src/main/dic下的可读词典源文件生成其加载器读取的二进制词典
 * <p>
 * Usage: DictionaryBuilder cws|aas|qas sourceFolder targetFolder. Every trie is a double array in
 * which a first symbol's code is its own state, children of a state s sit at BASE[s] + symbol with
 * CHECK equal to s, BASE 0 means no children, and every other CHECK is -1. Child states lie at or
 * above the root range, and the arrays reach past the largest BASE plus the root range, so that no
 * probe falls outside them.
 */
@SuppressWarnings("unchecked")
public class DictionaryBuilder {
	/** the root range of character tries: every char is its own state */
	private static final int CHARS = 65536;

	/** the root range of token flag tries: every flag + 3 up to 6003 is its own state */
	private static final int FLAGS = 6004;

	/**
	 * args[0] picks the module; outputs go to fixed names under targetFolder, the aas ones partly
	 * in package folders.
	 */
	public static void main(String[] args) throws IOException {
		File src = new File(args[1]);
		File out = new File(args[2]);
		if ("cws".equals(args[0])) {
			write(new File(out, "MapbarCWS.DAT"), cws(read(src, "MapbarCWS.txt")));
		} else if ("aas".equals(args[0])) {
			write(new File(out, "MapbarAAS.DAT"), aas(read(src, "MapbarAAS.txt")));
			write(new File(out, "com/ellaza/nlp/aas/index/AASResultFlag.Priority"), priority(read(src, "AASResultFlag.Priority.txt")));
			write(new File(out, "com/ellaza/nlp/aas/ner/Length.Matrix"), matrix(read(src, "Length.Matrix.txt")));
			write(new File(out, "com/ellaza/nlp/aas/area/MapbarArea.DAT"), area(read(src, "MapbarArea.txt")));
		} else if ("qas".equals(args[0])) {
			write(new File(out, "MapbarQAS.Keyword"), keyword(read(src, "MapbarQAS.Keyword.txt")));
			write(new File(out, "MapbarQAS.Area"), searchArea(read(src, "MapbarQAS.Area.txt")));
			write(new File(out, "MapbarQAS.Query"), query(read(src, "MapbarQAS.Query.txt")));
		} else {
			throw new IllegalArgumentException("usage: DictionaryBuilder cws|aas|qas sourceFolder targetFolder");
		}
	}

	/**
	 * The lines of a UTF-8 source, each split at tabs; empty lines and lines starting with '#' are
	 * left out.
	 */
	static List<String[]> read(File folder, String name) throws IOException {
		List<String[]> lines = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(folder, name).toPath(), StandardCharsets.UTF_8)) {
			// Only a '#' in the first column marks a comment; the limit -1 keeps trailing empty
			// columns, so an empty optional column reads as "".
			if (!line.trim().isEmpty() && !line.startsWith("#")) {
				lines.add(line.split("\t", -1));
			}
		}
		return lines;
	}

	private static void write(File file, byte[] bytes) throws IOException {
		// Missing folders are created; an existing file is overwritten.
		file.getParentFile().mkdirs();
		try (BufferedOutputStream os = new BufferedOutputStream(new FileOutputStream(file))) {
			os.write(bytes);
		}
	}

	/** A trie node; value is whatever the entry carries (a word, units, a flag, patterns). */
	static class Node {
		/**
		 * TreeMap places children in ascending symbol order, so the same source always gives the
		 * same arrays.
		 */
		TreeMap<Integer, Node> children = new TreeMap<Integer, Node>();
		Object value = null;
		/**
		 * -1 until build assigns a state.
		 */
		int state = -1;
	}

	/** A trie of keys whose first symbol is its own state. */
	static class Trie {
		Node[] roots;
		int[] base;
		int[] check;
		Node[] nodes;

		Trie(int range) {
			roots = new Node[range];
		}

		Node insert(int[] key) {
			// key needs at least one symbol, and key[0] must lie below the root range, or this
			// throws.
			if (roots[key[0]] == null) {
				roots[key[0]] = new Node();
			}
			Node node = roots[key[0]];
			for (int i = 1; i < key.length; i++) {
				Node child = node.children.get(key[i]);
				if (child == null) {
					child = new Node();
					node.children.put(key[i], child);
				}
				node = child;
			}
			return node;
		}

		/**
		 * Places every state: roots at their own code, children at the lowest BASE (at least the
		 * root range) whose slots are all free. With nonZeroRoots a root that starts an entry gets a
		 * nonzero BASE even without children.
		 */
		void build(boolean nonZeroRoots) {
			int range = roots.length;
			// Working arrays of 3 * range slots; every child slot, offset + symbol, must stay
			// below that.
			int[] b = new int[range * 3];
			int[] c = new int[range * 3];
			Node[] n = new Node[range * 3];
			Arrays.fill(c, -1);
			// Breadth-first: the queue grows while it is walked by index, so nodes added during
			// the loop are placed too.
			ArrayList<Node> queue = new ArrayList<Node>();
			for (int i = 0; i < range; i++) {
				if (roots[i] != null) {
					roots[i].state = i;
					n[i] = roots[i];
					queue.add(roots[i]);
				}
			}
			int maxBase = 0;
			boolean[] used = new boolean[range * 3];
			for (int q = 0; q < queue.size(); q++) {
				Node node = queue.get(q);
				if (node.children.isEmpty()) {
					// Only roots have states below range, since child offsets start at range; a
					// childless root's probes at range + symbol meet CHECKs of other states, so
					// the nonzero BASE adds no child.
					b[node.state] = nonZeroRoots && node.state < range ? range : 0;
					continue;
				}
				// First fit from range upward: the lowest offset at which every child slot is
				// free, so children never land on root states.
				int offset = range;
				while (!free(used, offset, node.children.keySet())) {
					offset++;
				}
				b[node.state] = offset;
				maxBase = Math.max(maxBase, offset);
				for (Map.Entry<Integer, Node> e : node.children.entrySet()) {
					int s = offset + e.getKey();
					// Marking the slot keeps later sibling sets off it; two parents may share an
					// offset when their slots do not overlap, CHECK telling them apart.
					used[s] = true;
					c[s] = node.state;
					e.getValue().state = s;
					n[s] = e.getValue();
					queue.add(e.getValue());
				}
			}
			// Any BASE plus any symbol below range stays in bounds: with range 6004 and a largest
			// BASE of 6010, size is 12014.
			int size = Math.max(maxBase, range) + range;
			base = Arrays.copyOf(b, size);
			check = Arrays.copyOf(c, size);
			nodes = Arrays.copyOf(n, size);
			// copyOf pads with 0 beyond the working arrays; CHECK there must read -1 so that no
			// probe matches.
			for (int i = range * 3; i < size; i++) {
				check[i] = -1;
			}
		}

		private static boolean free(boolean[] used, int offset, Iterable<Integer> keys) {
			for (int key : keys) {
				if (used[offset + key]) {
					return false;
				}
			}
			return true;
		}

		/** What the entry of state holds, or null. */
		Object value(int state) {
			return nodes[state] == null ? null : nodes[state].value;
		}

		/** The state of key, or -1. */
		int state(String key) {
			// key must be nonempty; this walks the node tree, so before build every state reads
			// -1.
			Node node = roots[key.charAt(0)];
			for (int i = 1; node != null && i < key.length(); i++) {
				node = node.children.get((int) key.charAt(i));
			}
			return node == null ? -1 : node.state;
		}
	}

	/** Adds item to the list that node holds, once. */
	static void add(Node node, Object item) {
		// contains uses equals: a String[] line compares by identity, so identical lines are all
		// kept, while an Integer coding is kept once.
		if (node.value == null) {
			node.value = new ArrayList<Object>();
		}
		if (!((ArrayList<Object>) node.value).contains(item)) {
			((ArrayList<Object>) node.value).add(item);
		}
	}

	/**
	 * One symbol per UTF-16 char; a supplementary char gives two symbols.
	 */
	static int[] chars(String s) {
		int[] key = new int[s.length()];
		for (int i = 0; i < key.length; i++) {
			key[i] = s.charAt(i);
		}
		return key;
	}

	/**
	 * Word list, a line each: word, frequency, and optionally the word kind, the part of speech and
	 * the parts of a phrase (kind 2) separated by spaces. Layout (MapbarCWSDAT): total length, size,
	 * maximum frequency, then per state BASE, CHECK, a flag byte and, for a word, frequency, kind,
	 * POS, the number of parts and offset, length, kind and POS of each.
	 */
	static byte[] cws(List<String[]> lines) throws IOException {
		Trie trie = new Trie(CHARS);
		// Starting at 1 keeps the maximum frequency above 0, also for an empty list.
		int max = 1;
		for (String[] line : lines) {
			// A repeated word replaces the earlier line, so the last line wins.
			trie.insert(chars(line[0])).value = line;
			max = Math.max(max, Integer.parseInt(line[1]));
		}
		trie.build(false);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bytes);
		for (int i = 0; i < trie.base.length; i++) {
			os.writeInt(trie.base[i]);
			os.writeInt(trie.check[i]);
			String[] word = (String[]) trie.value(i);
			os.writeByte(word == null ? 0 : 1);
			if (word != null) {
				os.writeInt(Integer.parseInt(word[1]));
				// Kind defaults to 1 and POS to 0.
				os.writeByte(word.length > 2 ? Integer.parseInt(word[2]) : 1);
				os.writeByte(word.length > 3 ? Integer.parseInt(word[3]) : 0);
				// Parts are split at single spaces; offsets add up part lengths, so "中关村 大街" gives
				// (0, 3) and (3, 2), each part with kind 1 and POS 0.
				String[] parts = word.length > 4 ? word[4].split(" ") : new String[0];
				os.writeByte(parts.length);
				int offset = 0;
				for (String part : parts) {
					// writeByte keeps the low 8 bits, so offsets, lengths and the part count must
					// stay below 256.
					os.writeByte(offset);
					os.writeByte(part.length());
					os.writeByte(1);
					os.writeByte(0);
					offset += part.length();
				}
			}
		}
		// 12 covers the three header ints, so a 1000-byte payload gives a first int of 1012.
		return header(bytes.toByteArray(), 12, trie.base.length, max);
	}

	/** The length header (with headerBytes added), then the other header ints, then the payload. */
	private static byte[] header(byte[] payload, int headerBytes, int... ints) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bytes);
		os.writeInt(payload.length + headerBytes);
		for (int i : ints) {
			os.writeInt(i);
		}
		os.write(payload);
		return bytes.toByteArray();
	}

	/**
	 * Address units, a line each: name, flag, frequency and the parent's name, which may end in
	 * "#n" for the parent's n-th unit (0 if not given). A name of several lines has several units,
	 * in line order. Layout (MapbarAASDAT): total length, size, then per state BASE, CHECK, the
	 * number of units and per unit the parent's state, the unit's index there, flag and frequency.
	 */
	static byte[] aas(List<String[]> lines) throws IOException {
		Trie trie = new Trie(CHARS);
		for (String[] line : lines) {
			add(trie.insert(chars(line[0])), line);
		}
		// nonZeroRoots gives each childless root a nonzero BASE.
		trie.build(true);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bytes);
		for (int i = 0; i < trie.base.length; i++) {
			os.writeInt(trie.base[i]);
			os.writeInt(trie.check[i]);
			ArrayList<String[]> units = (ArrayList<String[]>) trie.value(i);
			os.writeShort(units == null ? 0 : units.size());
			for (int j = 0; units != null && j < units.size(); j++) {
				String[] unit = units.get(j);
				String parent = unit.length > 3 ? unit[3] : "";
				int index = parent.indexOf('#');
				// The parent is looked up in the built trie, so its line may come before or after
				// the child's.
				int state = parent.isEmpty() ? -1 : trie.state(index < 0 ? parent : parent.substring(0, index));
				if (!parent.isEmpty() && state == -1) {
					throw new IllegalArgumentException("unknown parent: " + parent);
				}
				os.writeInt(state);
				// "A#2" gives A's state and index 2; without '#' the index is 0, and with no
				// parent state and index are both -1.
				os.writeShort(index < 0 ? (parent.isEmpty() ? -1 : 0) : Integer.parseInt(parent.substring(index + 1)));
				// Flag and frequency must fit a short.
				os.writeShort(Integer.parseInt(unit[1]));
				os.writeShort(Integer.parseInt(unit[2]));
			}
		}
		return header(bytes.toByteArray(), 8, trie.base.length);
	}

	/** Flags, highest priority first, a line each. Layout: an int count, then a short each. */
	static byte[] priority(List<String[]> lines) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bytes);
		os.writeInt(lines.size());
		for (String[] line : lines) {
			// Line order is the priority order; each flag is trimmed and must fit a short.
			os.writeShort(Integer.parseInt(line[0].trim()));
		}
		return bytes.toByteArray();
	}

	/**
	 * First line: the number of columns. Then a line each: a suffix flag (201-299) and the numbers
	 * of unknown tokens it may take back, separated by spaces. Layout: rows, columns, then a byte per
	 * cell; row = flag - 200, column = number of tokens + 1.
	 */
	static byte[] matrix(List<String[]> lines) throws IOException {
		// Only the first column of the first line is read, as the column count.
		int columns = Integer.parseInt(lines.get(0)[0].trim());
		// 100 rows cover flags 200 to 299, so flag 201 is row 1; "201\t0 1" sets columns 1 and 2
		// of row 1, so a count must lie between -1 and columns - 2.
		byte[][] cells = new byte[100][columns];
		for (String[] line : lines.subList(1, lines.size())) {
			for (String count : line[1].trim().split(" ")) {
				cells[Integer.parseInt(line[0].trim()) - 200][Integer.parseInt(count) + 1] = 1;
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bytes);
		os.writeInt(cells.length);
		os.writeInt(columns);
		for (byte[] row : cells) {
			os.write(row);
		}
		return bytes.toByteArray();
	}

	/**
	 * Administrative areas in preorder, a line each: name, parent's name, flag (0 nation, 1
	 * province, 2 city, 3 district), isCity (1 or 0), GB code, Mapbar code and short names
	 * separated by ','. An area is found by its name, its short names and its codes. Layout
	 * (MapbarAreaDAT): state count, area count, per state BASE, CHECK, a count byte and the codings;
	 * per area nation, province, city, district, GB code, Mapbar code and name, each a length byte
	 * and chars, then coding, length (number of descendants), flag and isCity.
	 */
	static byte[] area(List<String[]> lines) throws IOException {
		// Preorder is required: a parent's line must come first, or coding.get gives null and
		// unboxing throws.
		Map<String, Integer> coding = new LinkedHashMap<String, Integer>();
		int[] parent = new int[lines.size()];
		int[] length = new int[lines.size()];
		Trie trie = new Trie(CHARS);
		for (int i = 0; i < lines.size(); i++) {
			String[] line = lines.get(i);
			// An area's coding is its line index; a repeated name sends later children to the last
			// line with that name.
			coding.put(line[0], i);
			parent[i] = line[1].isEmpty() ? -1 : coding.get(line[1]);
			// Every ancestor counts each descendant, so a city with three districts gets 3 and the
			// nation counts every other line.
			for (int p = parent[i]; p != -1; p = parent[p]) {
				length[p]++;
			}
			// Name, GB code, Mapbar code and short names all lead to the area; empty ones are
			// skipped.
			List<String> keys = new ArrayList<String>(Arrays.asList(line[0], line[4], line[5]));
			keys.addAll(Arrays.asList(line[6].split(",")));
			for (String key : keys) {
				if (!key.isEmpty()) {
					add(trie.insert(chars(key)), i);
				}
			}
		}
		trie.build(false);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bytes);
		os.writeInt(trie.base.length);
		os.writeInt(lines.size());
		for (int i = 0; i < trie.base.length; i++) {
			os.writeInt(trie.base[i]);
			os.writeInt(trie.check[i]);
			ArrayList<Integer> codings = (ArrayList<Integer>) trie.value(i);
			// At most 255 areas per key fit the count byte.
			os.writeByte(codings == null ? 0 : codings.size());
			for (int j = 0; codings != null && j < codings.size(); j++) {
				// Codings are shorts, so at most 32768 areas fit.
				os.writeShort(codings.get(j));
			}
		}
		for (int i = 0; i < lines.size(); i++) {
			String[] line = lines.get(i);
			// nation, province, city and district: the names of this area and its ancestors at
			// each level; a province that is a city is its own city too
			String[] levels = { "", "", "", "" };
			// Walks from the area up to the nation; the flag picks the level, so it must lie
			// between 0 and 3.
			for (int p = i; p != -1; p = parent[p]) {
				int flag = Integer.parseInt(lines.get(p)[2]);
				levels[flag] = lines.get(p)[0];
				// A lower level is met first, so a province with isCity 1 fills the city level
				// only when no city lies between: for 海淀区 under 北京市, 北京市 fills both province and
				// city.
				if (flag == 1 && "1".equals(lines.get(p)[3]) && levels[2].isEmpty()) {
					levels[2] = lines.get(p)[0];
				}
			}
			for (String s : new String[] { levels[0], levels[1], levels[2], levels[3], line[4], line[5], line[0] }) {
				os.writeByte(s.length());
				// writeChars writes 2 bytes per char; the length byte counts chars, not bytes.
				os.writeChars(s);
			}
			os.writeShort(i);
			os.writeShort(length[i]);
			os.writeByte(Integer.parseInt(line[2]));
			os.writeByte(Integer.parseInt(line[3]));
		}
		// Unlike the other tries, this layout has no length header.
		return bytes.toByteArray();
	}

	/**
	 * Keywords, a line each: word, flag and optionally its SortBy (NO, DISTANCE, ATTENTION).
	 * Layout (MapbarKeywordDAT): payload length, size, then per state BASE, CHECK, the flag (0 where
	 * no keyword ends) and the SortBy byte.
	 */
	static byte[] keyword(List<String[]> lines) throws IOException {
		Trie trie = new Trie(CHARS);
		for (String[] line : lines) {
			trie.insert(chars(line[0])).value = line;
		}
		trie.build(false);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bytes);
		List<String> sorts = Arrays.asList("NO", "DISTANCE", "ATTENTION");
		for (int i = 0; i < trie.base.length; i++) {
			os.writeInt(trie.base[i]);
			os.writeInt(trie.check[i]);
			String[] word = (String[]) trie.value(i);
			// States where no keyword ends get flag 0.
			os.writeShort(word == null ? 0 : Integer.parseInt(word[1]));
			// A missing SortBy gives 0, which is NO; an unknown one gives indexOf's -1, written as
			// byte -1.
			os.writeByte(word == null || word.length < 3 ? 0 : sorts.indexOf(word[2]));
		}
		return header(bytes.toByteArray(), 0, trie.base.length);
	}

	static int[] flags(String s) {
		// Runs of spaces separate the flags.
		String[] items = s.trim().split(" +");
		int[] key = new int[items.length];
		for (int i = 0; i < key.length; i++) {
			// +3 maps flag -1 to symbol 2 and 0 to 3; with FLAGS at 6004, flags from -3 to 6000
			// fit the root range.
			key[i] = Integer.parseInt(items[i]) + 3;
		}
		return key;
	}

	/**
	 * Token flag sequences, a line each: the flags, and the indexes of the tokens that form the
	 * area name. Layout (MapbarQASAreaDAT): payload length, size, then per state BASE, CHECK, a
	 * count byte and the indexes.
	 */
	static byte[] searchArea(List<String[]> lines) throws IOException {
		Trie trie = new Trie(FLAGS);
		for (String[] line : lines) {
			// A repeated flag sequence replaces the earlier line; each index is written as an int.
			trie.insert(flags(line[0])).value = line[1].trim().split(" +");
		}
		trie.build(false);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bytes);
		for (int i = 0; i < trie.base.length; i++) {
			os.writeInt(trie.base[i]);
			os.writeInt(trie.check[i]);
			String[] index = (String[]) trie.value(i);
			os.writeByte(index == null ? 0 : index.length);
			for (int j = 0; index != null && j < index.length; j++) {
				os.writeInt(Integer.parseInt(index[j]));
			}
		}
		return header(bytes.toByteArray(), 0, trie.base.length);
	}

	/**
	 * Search patterns, a line each: the token flags (a run of -1 counts once), the SearchType, the
	 * SortBy, the confidence and the queries separated by '|'. A query is its QueryKind followed by
	 * token positions, such as "NEARBY_CENTER district=0 name=1,2". Lines with the same flags give
	 * several patterns. Layout (MapbarSearchPatternDAT): payload length, size, then per state BASE,
	 * CHECK, a pattern count byte and per pattern type, sort, confidence, the query count and per
	 * query kind, province, city, district, then street, name, tags and type, each a count and bytes.
	 */
	static byte[] query(List<String[]> lines) throws IOException {
		Trie trie = new Trie(FLAGS);
		for (String[] line : lines) {
			// Every line with the same flags becomes a separate pattern, identical lines included.
			add(trie.insert(flags(line[0])), line);
		}
		trie.build(false);
		List<String> types = Arrays.asList("NEARBY", "KEYWORD", "PINPOINT", "FROMTO");
		List<String> sorts = Arrays.asList("NO", "DISTANCE", "ATTENTION");
		List<String> kinds = Arrays.asList("KEYWORD", "NEARBY_CENTER", "NEARBY_CONTEXT", "FROMTO_FROM", "FROMTO_TO");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream os = new DataOutputStream(bytes);
		for (int i = 0; i < trie.base.length; i++) {
			os.writeInt(trie.base[i]);
			os.writeInt(trie.check[i]);
			ArrayList<String[]> patterns = (ArrayList<String[]>) trie.value(i);
			os.writeByte(patterns == null ? 0 : patterns.size());
			for (int j = 0; patterns != null && j < patterns.size(); j++) {
				String[] pattern = patterns.get(j);
				// An unknown name gives indexOf's -1, written as byte -1.
				os.writeByte(types.indexOf(pattern[1]));
				os.writeByte(sorts.indexOf(pattern[2]));
				os.writeFloat(Float.parseFloat(pattern[3]));
				// '|' is escaped because split takes a regular expression.
				String[] queries = pattern[4].split("\\|");
				os.writeByte(queries.length);
				for (String query : queries) {
					String[] items = query.trim().split(" +");
					// A field named twice keeps its last value; fields are written below in a
					// fixed order, not in map order.
					Map<String, String> fields = new TreeMap<String, String>();
					for (int k = 1; k < items.length; k++) {
						// Every item after the kind must be name=value.
						fields.put(items[k].split("=")[0], items[k].split("=")[1]);
					}
					os.writeByte(kinds.indexOf(items[0]));
					for (String field : new String[] { "province", "city", "district" }) {
						// "NEARBY_CENTER district=0 name=1,2" writes kind 1, province -1, city -1,
						// district 0, then 0 streets, 2 names (1 and 2), 0 tags and 0 types.
						os.writeByte(fields.containsKey(field) ? Integer.parseInt(fields.get(field)) : -1);
					}
					for (String field : new String[] { "street", "name", "tags", "type" }) {
						String[] positions = fields.containsKey(field) ? fields.get(field).split(",") : new String[0];
						os.writeByte(positions.length);
						for (String position : positions) {
							os.writeByte(Integer.parseInt(position));
						}
					}
				}
			}
		}
		return header(bytes.toByteArray(), 0, trie.base.length);
	}
}
