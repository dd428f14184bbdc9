/*
 * Stand-in for the query model of the host's resource engine (no registry serves it): a plain
 * model that the resource domain evaluates.
 */
package com.ibm.websphere.query.base;

/** A limit of a fixed number of results. */
public class Limit implements ILimit {

	private final int limit;

	public Limit(int limit) {
		this.limit = limit;
	}

	public int getLimitValue() {
		return limit;
	}
}
