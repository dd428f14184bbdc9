package com.ibm.websphere.personalization.scheduler;

/**
 * A scheduled event: the rule that picks the users, and the rule that runs for each of them.
 */
public class Event {

	private final String userRuleName;
	private final String executionRuleName;

	public Event(String userRuleName, String executionRuleName) {
		this.userRuleName = userRuleName;
		this.executionRuleName = executionRuleName;
	}

	public String getUserRuleName() {
		return userRuleName;
	}

	public String getExecutionRuleName() {
		return executionRuleName;
	}
}
