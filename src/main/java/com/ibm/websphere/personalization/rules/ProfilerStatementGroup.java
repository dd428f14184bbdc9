package com.ibm.websphere.personalization.rules;

import java.util.ArrayList;

/**
 * The record of one group of profiler statements, conditions and nested groups, for one profile.
 */
public class ProfilerStatementGroup {

	private final String profile;
	private final ArrayList children = new ArrayList();
	private boolean andOp;
	private String otherwise;

	public ProfilerStatementGroup(String profile) {
		this.profile = profile;
	}

	public void addChild(Object child) {
		children.add(child);
	}

	public void setAndOp(boolean andOp) {
		this.andOp = andOp;
	}

	public void setOtherwise(String otherwise) {
		this.otherwise = otherwise;
	}
}
