package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;

import java.util.ArrayList;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * Evaluates a profiler rule from its DOM, recording it into a compiled container as it goes.
 */
public class DomRuleElementContainer implements RuleElementContainer {

	private final Element ruleElement;
	private boolean enableCompiled;
	private CompiledRuleElementContainer compiled;

	public DomRuleElementContainer(Element ruleElement) {
		this.ruleElement = ruleElement;
	}

	public void setEnableCompiled(boolean enableCompiled) {
		this.enableCompiled = enableCompiled;
	}

	public void getProfiles(Map flagMap, ArrayList profiles, Map contextMap, RequestContext context,
			PznXMLProfilerInterpreter interpreter) throws PersonalizationException {
		CompiledRuleElementContainer record = new CompiledRuleElementContainer();
		interpreter.evaluateProfilerXML(ruleElement, contextMap, profiles, flagMap, context, record);
		// The record of the last evaluation is kept only while compiled evaluation is on.
		compiled = enableCompiled ? record : null;
	}
}
