package com.ellaza.nlp.qas.area;

import com.ellaza.nlp.qas.QASResult;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ResourceBundle;

/**
 * A double-array trie keyed by token flags. Each matched node can carry the token indexes that
 * form the area string.
 */
public class MapbarQASAreaDAT {
	private static MapbarQASAreaDAT instance = null;

	private static int[] BASE = null;
	private static int[] CHECK = null;
	private static int[][] INDEX = null;

	private MapbarQASAreaDAT() {
		try {
			ResourceBundle rb = ResourceBundle.getBundle("MapbarQAS");
			// load MapbarChangeAreaDAT
			loadMapbarChangeAreaDAT(rb.getString("RootPath") + File.separator + "MapbarQAS.Area");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static synchronized MapbarQASAreaDAT getInstance() {
		if (instance == null) {
			instance = new MapbarQASAreaDAT();
		}
		return instance;
	}

	/**
	 * Flags are shifted by 3 so that flags down to -3 map to non-negative cells. The first token's
	 * flag is the root state. Returns null on the first missing transition, and also when the
	 * final node has no INDEX entry.
	 */
	public int[] getSearchAreaIndex(QASResult qas) {
		int offset = qas.tokens[0].flag + 3;
		for (int index = 1; index < qas.tokens.length; index++) {
			int flag = qas.tokens[index].flag + 3;
			if (CHECK[BASE[offset] + flag] == offset) {
				offset = BASE[offset] + flag;
			} else {
				return null;
			}
		}
		return INDEX[offset];
	}

	/**
	 * File layout: the payload byte length, the node count, then per node BASE int, CHECK int, a
	 * count byte and that many ints. A count byte of zero or less leaves INDEX null. The whole
	 * payload is read before it is parsed.
	 */
	private synchronized void loadMapbarChangeAreaDAT(String fileName) throws IOException {
		DataInputStream is = new DataInputStream(new FileInputStream(fileName));
		int length = is.readInt();
		int size = is.readInt();
		byte[] bytes = new byte[length];
		is.readFully(bytes);
		ByteBuffer byteBuffer = ByteBuffer.wrap(bytes);
		BASE = new int[size];
		CHECK = new int[size];
		INDEX = new int[size][];
		for (int index = 0; index < size; index++) {
			BASE[index] = byteBuffer.getInt();
			CHECK[index] = byteBuffer.getInt();
			byte flag = byteBuffer.get();
			if (flag > 0) {
				INDEX[index] = new int[flag];
				for (int i = 0; i < INDEX[index].length; i++) {
					INDEX[index][i] = byteBuffer.getInt();
				}
			}
		}
		is.close();
	}
}
