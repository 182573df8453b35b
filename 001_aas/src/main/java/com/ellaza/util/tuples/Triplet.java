package com.ellaza.util.tuples;

/**
 * Three values; the fields stay public so that callers may set them after construction.
 */
public class Triplet<A, B, C> {
	public A one = null;

	public B two = null;

	public C three = null;

	/**
	 * The triplet holds the caller's objects themselves; nothing is copied or checked for null.
	 */
	public Triplet(A one, B two, C three) {
		this.one = one;
		this.two = two;
		this.three = three;
	}
}
