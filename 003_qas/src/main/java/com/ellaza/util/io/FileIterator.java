package com.ellaza.util.io;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads a text file line by line in the given charset.
 */
public class FileIterator {
	private BufferedReader reader = null;

	private String line = null;

	public FileIterator(String path, String charsetName) throws IOException {
		reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), charsetName));
		// Reads one line ahead so that hasNext knows the end without consuming a line.
		line = reader.readLine();
	}

	public boolean hasNext() {
		return line != null;
	}

	/**
	 * Returns the current line, without its line end, and reads ahead the next one.
	 */
	public String next() throws IOException {
		String current = line;
		// After the last line readLine gives null, which turns hasNext false.
		line = reader.readLine();
		return current;
	}

	public void close() throws IOException {
		// Callers close the reader here; hasNext turning false does not close it.
		reader.close();
	}
}
