package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Evaluates a profiler rule from its DOM; the interpreter records it into a compiled container as
 * it goes.
 */
public class DomRuleElementContainer implements RuleElementContainer {

	private final Element ruleElement;

	public DomRuleElementContainer(Element ruleElement) {
		this.ruleElement = ruleElement;
	}

	/**
	 * The DOM is evaluated alike either way: the interpreter's own setting decides what it records.
	 */
	public void setEnableCompiled(boolean enableCompiled) {
	}

	public void getProfiles(Map flagMap, ArrayList profiles, Map contextMap, RequestContext context,
			PznXMLProfilerInterpreter interpreter) throws PersonalizationException {
		interpreter.evaluateProfilerXML(ruleElement, contextMap, profiles, flagMap, context, new CompiledRuleElementContainer());
	}
}
