/*
 * Stand-in for the query model of the host's resource engine (no registry serves it): a plain
 * model that the resource domain evaluates.
 */
package com.ibm.websphere.query.base;

/** A value that an attribute is compared with. */
public class Value {

	private final Object value;

	public Value(Object value) {
		this.value = value;
	}

	public Object getValue() {
		return value;
	}
}
