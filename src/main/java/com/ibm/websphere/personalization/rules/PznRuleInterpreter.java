package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;

import java.util.Map;

/**
 * Interprets one rule: initialized once with its definition, then fired per request.
 */
public interface PznRuleInterpreter {

	/**
	 * @param ruleName the rule's name
	 * @param ruleDefinition the rule's XML
	 */
	public void init(String ruleName, String ruleDefinition) throws PersonalizationException;

	/**
	 * @return the rule's result
	 */
	public Object fire(RequestContext context, Map map) throws PersonalizationException;
}
