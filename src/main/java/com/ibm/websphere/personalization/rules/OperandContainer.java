package com.ibm.websphere.personalization.rules;

import java.util.ArrayList;

import org.w3c.dom.Element;

/**
 * The record of one operands element as it was evaluated: its arithmetic and its operands.
 */
public class OperandContainer {

	private String arithmetic;
	private final ArrayList operands = new ArrayList();

	public void setArithmetic(String arithmetic) {
		this.arithmetic = arithmetic;
	}

	public void addOperand(Element operand) {
		operands.add(operand);
	}
}
