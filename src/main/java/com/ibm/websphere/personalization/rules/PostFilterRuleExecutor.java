package com.ibm.websphere.personalization.rules;

/**
 * The executor that runs the include-only rules of a post-filter rule.
 */
public class PostFilterRuleExecutor extends RuntimeRuleExecutor {

	private static final PostFilterRuleExecutor instance = new PostFilterRuleExecutor();

	public static PostFilterRuleExecutor getInstance() {
		return instance;
	}
}
