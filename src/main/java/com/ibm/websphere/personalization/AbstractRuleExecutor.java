package com.ibm.websphere.personalization;

import java.io.Serializable;
import java.util.Map;

/**
 * Abstract RuleExecutor
 */
public abstract class AbstractRuleExecutor implements Serializable {

	/**
	 * Static, so this text is not written out when an executor is serialized.
	 */
	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " +
		"(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";
	
    /**
     * Serialized along with the executor and false until setContentRule is called. It is
     * protected, so subclasses may read it directly. Nothing in this class consults it when a rule
     * fires.
     */
    protected boolean contentRule;
	
	/**
	 * Fires a rule from the default library
	 * 
	 * @param requestContext the request context
	 * @param ruleParams the rule input parameters
	 * @param ruleName the rule to fire
	 * @return the rule result
	 * @throws Exception
	 */
	public abstract Object fire(RequestContext requestContext, Map ruleParams, String ruleName) throws Exception;

    /**
     * Fires a rule and returns its result in JSON form
     * 
     * @param requestContext the request context
     * @param ruleParams the rule input parameters
     * @param ruleName the rule to fire
     * @return the rule result
     * @throws Exception
     */
    public abstract Object fireJSON(RequestContext requestContext, Map ruleParams, String ruleName) throws Exception;

	/**
	 * Fires a specified rule for a specified library
	 *
	 * @param requestContext the request context
	 * @param ruleParams the rule input parameters
	 * @param library the library holding the rule
	 * @param ruleName the rule to fire
	 * @return the rule result
	 * @throws Exception
	 */
	public abstract Object fire(
		RequestContext requestContext,
		Map ruleParams,
		String library,
		String ruleName
	) throws Exception;

    /**
     * @return Returns the contentRule.
     */
    public boolean isContentRule() {
        return contentRule;
    }
    /**
     * @param contentRule The contentRule to set.
     */
    public void setContentRule(boolean contentRule) {
        this.contentRule = contentRule;
    }
}
