/*
 * Stand-in for the query model of the host's resource engine (no registry serves it): a plain
 * model that the resource domain evaluates.
 */
package com.ibm.websphere.query.base;

/** A named property of the queried resources. */
public class Attribute {

	private final String name;

	public Attribute(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
