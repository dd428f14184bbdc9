package com.ibm.websphere.personalization.rules;

/**
 * A rule as the repository holds it: its name, the class that interprets it and its XML.
 */
public class Rule {

	private final String ruleName;
	private final String implementorClassName;
	private final String ruleDefinition;

	public Rule(String ruleName, String implementorClassName, String ruleDefinition) {
		this.ruleName = ruleName;
		this.implementorClassName = implementorClassName;
		this.ruleDefinition = ruleDefinition;
	}

	public String getRuleName() {
		return ruleName;
	}

	public String getImplementorClassName() {
		return implementorClassName;
	}

	public String getRuleDefinition() {
		return ruleDefinition;
	}
}
