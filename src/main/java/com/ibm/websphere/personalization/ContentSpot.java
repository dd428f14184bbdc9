package com.ibm.websphere.personalization;

import java.util.HashMap;
import java.util.Map;

/**
 * A spot that fires its rule for its request.
 */
public class ContentSpot {

	private RequestContext context;
	private String ruleName;

	public void setRequest(PznRequestObjectInterface request) {
		context = new RequestContext(request);
	}

	public RequestContext getContext() {
		return context;
	}

	public void setRuleName(String ruleName) {
		this.ruleName = ruleName;
	}

	/**
	 * @return the results of the spot's rule
	 */
	public Object[] getRuleResults() throws Exception {
		return (Object[]) fire();
	}

	/**
	 * Fires the spot's rule for its effect.
	 */
	public void trigger() throws Exception {
		fire();
	}

	private Object fire() throws Exception {
		RuleExecutorRuntime executor = new RuleExecutorRuntime();
		Map map = new HashMap();
		map.put("ibmpersonalization:scopeId", "");
		map.put("ibmpersonalization:ruleExecutor", executor);
		return executor.fire(context, map, ruleName);
	}
}
