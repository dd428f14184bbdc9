/*
 * Holds the parts of one evaluated profiler condition, filled in through setters: the left operand
 * container and the type expected of it, the operation text, the right operand containers, and
 * flags for negation, a list on the left and case-insensitive comparison.
 */
package com.ibm.websphere.personalization.rules;

import java.util.ArrayList;

/**
 * The record of one profiler condition as it was evaluated.
 */
public class ProfilerCondition {

	private String leftExpectedType;
	private OperandContainer leftValue;
	private String operationString;
	private final ArrayList rightOperands = new ArrayList();
	private boolean isNegative;
	private boolean leftExpectsList;
	private boolean caseInsensitive;

	public void setLeftExpectedType(String leftExpectedType) {
		this.leftExpectedType = leftExpectedType;
	}

	public void setLeftValue(OperandContainer leftValue) {
		this.leftValue = leftValue;
	}

	public void setOperationString(String operationString) {
		this.operationString = operationString;
	}

	/**
	 * Appends rather than replaces, so right operands keep the order of the calls, and adding the
	 * same container twice stores it twice.
	 */
	public void addRightOperands(OperandContainer operands) {
		rightOperands.add(operands);
	}

	public void setIsNegative(boolean isNegative) {
		this.isNegative = isNegative;
	}

	public void setLeftExpectsList(boolean leftExpectsList) {
		this.leftExpectsList = leftExpectsList;
	}

	public void setCaseInsensitive(boolean caseInsensitive) {
		this.caseInsensitive = caseInsensitive;
	}
}
