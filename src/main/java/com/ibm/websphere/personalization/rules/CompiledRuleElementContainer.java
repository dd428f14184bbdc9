package com.ibm.websphere.personalization.rules;

import java.util.ArrayList;

/**
 * The record of a profiler rule as it was evaluated: its statement groups and its otherwise
 * profile.
 */
public class CompiledRuleElementContainer {

	private final ArrayList statementGroups = new ArrayList();
	private String otherwise;

	public void addStatementGroup(ProfilerStatementGroup group) {
		statementGroups.add(group);
	}

	public void setOtherwise(String otherwise) {
		this.otherwise = otherwise;
	}
}
