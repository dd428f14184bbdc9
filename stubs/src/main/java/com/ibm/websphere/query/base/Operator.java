/*
 * Stand-in for the query model of the host's resource engine (no registry serves it): a plain
 * model that the resource domain evaluates.
 */
package com.ibm.websphere.query.base;

/** A comparison (=, !=, <, >, <=, >=) or a join (and, or). */
public class Operator {

	private final String operator;

	public Operator(String operator) {
		this.operator = operator;
	}

	public String getOperator() {
		return operator;
	}
}
