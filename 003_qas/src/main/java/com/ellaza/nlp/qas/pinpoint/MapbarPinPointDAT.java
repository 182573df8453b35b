/*
 * Builds one double-array trie per process from two CSV dictionaries under the configured root
 * folder, then answers exact-key lookups on it. Loading first grows a pointer trie with one root
 * per char code, and each point and line is hung under its name and again under its name followed
 * by its city. generateDAT then lays that trie out breadth-first into BASE and CHECK and puts each
 * node's place into POINTS. The pointer trie and slot flags are dropped after generation, so every
 * insert must come before it.
 */
package com.ellaza.nlp.qas.pinpoint;

import com.ellaza.util.common.CSVParserUtil;
import com.ellaza.util.common.StringUtil;
import com.ellaza.util.io.FileIterator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.ResourceBundle;

/**
 * 图吧热点词
 */
public class MapbarPinPointDAT {
	
	/** the folder of the 003_qas dictionaries */
	private final static String ROOT_PATH = ResourceBundle.getBundle("MapbarQAS").getString("RootPath");
	
	/** max char in java is 65535 */
	private final static int MAX_CHAR_CODING = 65535;
	
	/** binary search comparator  */
	private class BinarySearchComparator implements Comparator<TrieNode>{

		/**
		 * Compares by key alone, which is all queryNode's binary search needs; children arrays are
		 * kept sorted by key for it.
		 */
		@Override
		public int compare(TrieNode o1, TrieNode o2) {			
			return o1.key-o2.key;
		}
		
	}
	
	/** children number comparator */
	private class ChildrenNumComparator implements Comparator<TrieNode>{
		@Override
		public int compare(TrieNode o1, TrieNode o2) {			
			int one = o1.children==null?0:o1.children.length;
			int two = o2.children==null?0:o2.children.length;
			return two-one;
		}
		
	}
	
	/** double array trie data structure */
	private static int[] BASE = null;
	
	/**
	 * BASE[s] plus a char code gives a child slot, and CHECK at that slot holds the parent's slot;
	 * a root slot's CHECK holds its own char code.
	 */
	private static int[] CHECK = null;
	
	private static int[][] INDEX = null;
	
	private static MapbarPinPoint[] POINTS = null;
	
	private static boolean[] FLAG = null;
	
	/**
	 * Lowest slot not yet known to be taken; it starts just past the root slots and only moves
	 * upward.
	 */
	private static int MIN_FREE_CURSOR = 0;
	
	/** tree forest */
	private static TrieNode[] FOREST = new TrieNode[MAX_CHAR_CODING];
	
	/** singleton instance */
	private static MapbarPinPointDAT instance = null;
	
	/**
	 * Loading must run first because generateDAT reads FOREST; any exception is rethrown wrapped
	 * in a RuntimeException.
	 */
	private MapbarPinPointDAT(){
		try {
			this.loadMapbarPinPointDAT();
			generateDAT();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	public synchronized static MapbarPinPointDAT getInstance(){
		if(instance==null){
			instance = new MapbarPinPointDAT();
		}
		return instance;
	}
	
	/**
	 * A root's slot equals its char code. For "ab" the child slot is BASE['a']+'b', and it matches
	 * only if its CHECK equals 'a'; each further char repeats this from the new slot. The result
	 * is the place at the last slot, which is null when the key is only a prefix.
	 */
	public MapbarPinPoint getMapbarPinPoint(char[] chars){
		if(chars==null||chars.length==0){
			return null;
		}
		int currentCode = chars[0];
		if(BASE[currentCode]!=0){
			for(int i=1;i<chars.length;++i){
				int nextCode = BASE[currentCode]+chars[i];
				if(CHECK[nextCode]!=currentCode){
					return null;
				}
				currentCode = nextCode;
			}
		}else if(chars.length>1){
			// BASE 0 means this root has no children, so only a one-char key can match it.
			return null;
		}
		return POINTS[currentCode];
	}
	
	
	/**
	 * Reads MapbarQAS.Point with one CSV record per non-empty line: id, city, name, then two
	 * numbers used as lon and lat for both the point and its center. Each record is stored under
	 * its name and its name+city, and a repeated key keeps the record loaded last.
	 */
	public synchronized void loadPoint() throws Exception{
		FileIterator it = new FileIterator(ROOT_PATH + File.separator + "MapbarQAS.Point", "UTF8");
		try {
			while(it.hasNext()){
				String line = it.next();
				if(StringUtil.isEmpty(line)){
					continue;
				}
				String[] resources = CSVParserUtil.split(line);
				MapbarPinPointPoint point = new MapbarPinPointPoint(Double.parseDouble(resources[3].trim()),Double.parseDouble(resources[4].trim()));
				point.id = resources[0].trim();
				point.city = resources[1].trim();
				point.name = resources[2].trim();
				point.center = new POICoordinate(Double.parseDouble(resources[3].trim()),Double.parseDouble(resources[4].trim()));
				TrieNode node = this.insert(FOREST, point.name);
				node.point = point;
				this.insert(FOREST, point.name + point.city).point = point;
			}
		} finally {
			it.close();
		}
	}
	
	/**
	 * Uses the same first five columns as points; column 6 lists hot points as ';'-separated
	 * name:lon,lat entries. Lines load after points, so a line replaces any point that has the
	 * same key.
	 */
	public synchronized void loadLine() throws Exception{
		FileIterator it = new FileIterator(ROOT_PATH + File.separator + "MapbarQAS.Line", "UTF8");
		try {
			while(it.hasNext()){
				String line = it.next();
				if(StringUtil.isEmpty(line)){
					continue;
				}
				String[] resources = CSVParserUtil.split(line);
				MapbarPinPointLine point = new MapbarPinPointLine();
				point.id = resources[0].trim();
				point.city = resources[1].trim();
				point.name = resources[2].trim();
				point.center = new POICoordinate(Double.parseDouble(resources[3].trim()),Double.parseDouble(resources[4].trim()));
				TrieNode node = this.insert(FOREST, point.name);
				// Column 7 holds the line's points, ';'-separated entries of the form lon,lat.
				String[] poi = resources[6].trim().split(";");
				ArrayList<POICoordinate> poiCoordinate = new ArrayList<POICoordinate>();
				for(int i=0;i<poi.length;i++){
					String[] splitC = poi[i].split(",");
					poiCoordinate.add(new POICoordinate(Double.parseDouble(splitC[0].trim()),Double.parseDouble(splitC[1].trim())));
				}
				point.points = poiCoordinate.toArray(new POICoordinate[poiCoordinate.size()]);
				String[] hotpoints = resources[5].trim().split(";");
				ArrayList<MapbarPinPointPoint> hotPointList = new ArrayList<MapbarPinPointPoint>();
				for(int i=0;i<hotpoints.length;i++){
					if(StringUtil.isEmpty(hotpoints[i])){
						continue;
					}
					String xy = hotpoints[i].split(":")[1].trim();
					MapbarPinPointPoint hotPoint = new MapbarPinPointPoint(Double.parseDouble(xy.split(",")[0].trim()),Double.parseDouble(xy.split(",")[1].trim()));
					hotPoint.name = hotpoints[i].split(":")[0].trim();
					hotPoint.center = new POICoordinate(Double.parseDouble(xy.split(",")[0].trim()),Double.parseDouble(xy.split(",")[1].trim()));
					hotPointList.add(hotPoint);
				}
				point.hotPoints = hotPointList.toArray(new MapbarPinPointPoint[hotPointList.size()]);
				node.point = point;
				this.insert(FOREST, point.name + point.city).point = point;
			}
		} finally {
			it.close();
		}
	}
	
	
	/**
	 * A root node for each char, then the points and the lines under their names and under their
	 * names followed by their cities.
	 */
	private synchronized void loadMapbarPinPointDAT() throws Exception{
		for(int i=0;i<MAX_CHAR_CODING;++i){
			FOREST[i] = new TrieNode(i);
		}
		loadPoint();
		loadLine();
	}

	
	/**
	 * resize data structure arrays to fit the largest base offset
	 */
	private void trimToSize(){
		// The new size is the largest BASE plus MAX_CHAR_CODING, never below 65535. For example, a
		// largest base of 70000 gives 135535 slots, so BASE[s]+c stays in range for every char
		// code below MAX_CHAR_CODING.
		int size = MAX_CHAR_CODING;
		for(int i=0;i<FLAG.length;i++){
			if(BASE[i]>0){
				int key = BASE[i]+MAX_CHAR_CODING;
				size = key>size?key:size;
			}
		}
		int[] newBASE = new int[size];
		int[] newCHECK = new int[size];
		MapbarPinPoint[] newPOINTS = new MapbarPinPoint[size];
		boolean[] flag = new boolean[size];
		if(size>=FLAG.length){
			System.arraycopy(FLAG, 0, flag, 0, FLAG.length);
			System.arraycopy(BASE, 0, newBASE, 0, BASE.length);
			System.arraycopy(CHECK, 0, newCHECK, 0, CHECK.length);
			System.arraycopy(POINTS, 0, newPOINTS, 0, POINTS.length);
		}else{
			System.arraycopy(FLAG, 0, flag, 0, flag.length);
			System.arraycopy(BASE, 0, newBASE, 0, newBASE.length);
			System.arraycopy(CHECK, 0, newCHECK, 0, newCHECK.length);
			System.arraycopy(POINTS, 0, newPOINTS, 0, newPOINTS.length);
		}
		FLAG=flag;
		BASE=newBASE;
		CHECK=newCHECK;
		POINTS=newPOINTS;
	}
	
	/**
	 * generate double array trie
	 */
	private void generateDAT(){
		// remainThreshold counts the children queued for the next level, and currentRemain counts
		// the nodes left in the current level, starting with the 65535 roots.
		int remainThreshold = 0;
		int currentRemain = 0;
		BASE = new int[MAX_CHAR_CODING];
		CHECK = new int[MAX_CHAR_CODING];
		POINTS = new MapbarPinPoint[MAX_CHAR_CODING];
		FLAG = new boolean[MAX_CHAR_CODING];
		LinkedList<TrieNode> queue = new LinkedList<TrieNode>();
		// Each root takes the slot equal to its char code and is flagged as taken, so children are
		// placed above the roots.
		for(int i=0;i<MAX_CHAR_CODING;++i){
			BASE[i]=0;
			CHECK[i]=i;
			POINTS[i] = FOREST[i].point;
			FLAG[i]=true;
			FOREST[i].cursor=i;
			queue.add(FOREST[i]);
			currentRemain++;
		}
		Collections.sort(queue, new ChildrenNumComparator());
		MIN_FREE_CURSOR=MAX_CHAR_CODING;
		while(queue.size()>0){
			TrieNode tNode = queue.pollFirst();
			currentRemain--;
			// The offset is 0 for a leaf and at least 1 otherwise, so BASE is nonzero exactly when
			// a node has children; the lookup relies on this.
			int offset = getMinOffset(tNode);
			BASE[tNode.cursor] = offset;
			POINTS[tNode.cursor] = tNode.point;
			if(tNode.children!=null){
				for(TrieNode item:tNode.children){	
					CHECK[offset+item.key] = tNode.cursor;
					item.cursor = offset+item.key;
					queue.add(item);
					remainThreshold++;
				}
			}
			// re-sort the queue once a whole level has been processed
			if(currentRemain==0){
				Collections.sort(queue, new ChildrenNumComparator());
				currentRemain = remainThreshold;
				remainThreshold = 0;
			}
		}
		// FOREST is released here, so nothing can be inserted after generation.
		trimToSize();
		FLAG = null;
		FOREST = null;
	}
	
	
	/**
	 * Finds the lowest offset at which every child slot offset+key is free, starting where the
	 * first child would land on MIN_FREE_CURSOR. For example, with MIN_FREE_CURSOR 65535 and keys
	 * 10 and 30 it tries offset 65525, which means slots 65535 and 65555. The first check grows
	 * the arrays from 65535 to 131070; since both slots are free, it marks them and returns 65525.
	 * On a clash it moves the first child to the next free slot and retries.
	 */
	private int getMinOffset(TrieNode tNode){
		int minOffset = 0;
		if(tNode.children==null){
			return minOffset;
		}
		minOffset = MIN_FREE_CURSOR-tNode.children[0].key;
		while(true){
			boolean flag = true;
			for(TrieNode item:tNode.children){
				if(minOffset+item.key>=FLAG.length){
					extend();
				}
				if(FLAG[minOffset+item.key]){
					flag = false;
					break;
				}
			}
			if(flag){
				for(TrieNode item:tNode.children){
					FLAG[minOffset+item.key] = true;
				}
				MIN_FREE_CURSOR = getNextFreeCursor(MIN_FREE_CURSOR-1);
				return minOffset;
			}
			minOffset = getNextFreeCursor(minOffset+tNode.children[0].key)-tNode.children[0].key;
		}
	}
	
	/**
	 * Returns the first untaken slot after cursor. When there is none, it doubles the arrays and
	 * returns the old length, which is the first slot of the new empty half.
	 */
	private int getNextFreeCursor(int cursor){
		int minKey = FLAG.length;
		for(int i=cursor+1;i<FLAG.length;++i){
			if(!FLAG[i]){
				minKey = i;
				break;
			}
		}
		if(minKey<FLAG.length){
			return minKey;
		} 
		extend();
		return minKey;
	}
	
	private void extend(){
		int[] newBASE = new int[BASE.length*2];
		int[] newCHECK = new int[CHECK.length*2];
		MapbarPinPoint[] newPOINTS = new MapbarPinPoint[POINTS.length*2];
		boolean[] newFLAG = new boolean[FLAG.length*2];
		System.arraycopy(FLAG, 0, newFLAG, 0, FLAG.length);
		System.arraycopy(BASE, 0, newBASE, 0, BASE.length);
		System.arraycopy(CHECK, 0, newCHECK, 0, CHECK.length);
		System.arraycopy(POINTS, 0, newPOINTS, 0, POINTS.length);
		FLAG = newFLAG;
		BASE = newBASE;
		CHECK = newCHECK;
		POINTS = newPOINTS;
	}
	
	
	/**
	 * Follows or grows the path for sentence and returns its last node. The first char only
	 * selects a root, so a one-char name sits on the root itself, and an empty string throws on
	 * words[0].
	 */
	private TrieNode insert(TrieNode[] forest, String sentence){
		char[] words = sentence.toCharArray();
		int coding = words[0];
		TrieNode current = forest[coding];
		int index = 0;
		for(int i=1;i<words.length;++i){
			coding = words[i];
			index = queryNode(current.children, coding);
			if(index>=0){
				current = current.children[index];
			}else{
				current = insertNode(current,coding);
			}
		}
		return current;
	}

	
	/**
	 * Adds a child while keeping children sorted by key, as binary search requires. For example,
	 * keys 3,7 plus 5 become 3,5,7 and the new node at index 1 is returned; a key larger than all
	 * others goes last.
	 */
	private TrieNode insertNode(TrieNode current, int coding){
		if(current.children==null){
			current.children = new TrieNode[1];
			current.children[0] = new TrieNode(coding);
			return current.children[0];
		}
		int childrenLength = current.children.length;
		TrieNode[] newChildren = new TrieNode[childrenLength+1];
		int index = -1;
		for(int i=0;i<childrenLength;++i){
			if(coding<current.children[i].key){
				index = i;
				newChildren[i] = new TrieNode(coding);
				for(;i<childrenLength;++i){
					newChildren[i+1] = current.children[i];
				}
				current.children = newChildren;
				return current.children[index];
			}
			newChildren[i] = current.children[i];
		}
		newChildren[childrenLength] = new TrieNode(coding);
		current.children = newChildren;
		return current.children[childrenLength];
	}
	
	
	/**
	 * Returns the child's index, or a negative number when there are no children or no such key;
	 * callers only test the sign.
	 */
	private int queryNode(TrieNode[] children,int coding){
		TrieNode target = new TrieNode(coding);
		int index = -1;
		if(children!=null){
			index = Arrays.binarySearch(children, target, new BinarySearchComparator());
		}
		return index;
	}
	
	
	private class TrieNode{
		
		private int key=-1;
		
		private int cursor=-1;
		
		private TrieNode[] children = null;
		
		private MapbarPinPoint point = null;
		
		public TrieNode(int key){
			this.key = key;
		}
		
	}
	
}
