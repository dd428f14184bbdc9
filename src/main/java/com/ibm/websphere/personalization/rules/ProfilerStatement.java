package com.ibm.websphere.personalization.rules;

/**
 * The record of one profiler statement (a test of another profiler's results) as it was evaluated.
 */
public class ProfilerStatement {

	private String leftSide;
	private String operation;
	private Object rightSide;

	public void setLeftSide(String leftSide) {
		this.leftSide = leftSide;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setRightSide(Object rightSide) {
		this.rightSide = rightSide;
	}
}
