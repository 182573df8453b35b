package com.ellaza.util.tuples;

/**
 * Two values; the fields stay public so that callers may set them after construction.
 */
public class Pair<A, B> {
	public A one = null;

	public B two = null;

	/**
	 * The pair holds the caller's objects themselves; nothing is copied or checked for null.
	 */
	public Pair(A one, B two) {
		this.one = one;
		this.two = two;
	}
}
