/*
 * Stand-in for the query model of the host's resource engine (no registry serves it): a plain
 * model that the resource domain evaluates.
 */
package com.ibm.websphere.query.base;

/**
 * An attribute compared with a value, or two predicates joined by and/or.
 */
public class Condition implements Predicate {

	private final Attribute attribute;
	private final Value value;
	private final Predicate left;
	private final Predicate right;
	private final Operator operator;

	public Condition(Attribute attribute, Operator operator, Value value) {
		this.attribute = attribute;
		this.operator = operator;
		this.value = value;
		this.left = null;
		this.right = null;
	}

	public Condition(Predicate left, Operator operator, Predicate right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
		this.attribute = null;
		this.value = null;
	}

	public Attribute getAttribute() {
		return attribute;
	}

	public Operator getOperator() {
		return operator;
	}

	public Value getValue() {
		return value;
	}

	/** @return the first of two joined predicates, null for a comparison */
	public Predicate getLeft() {
		return left;
	}

	public Predicate getRight() {
		return right;
	}
}
