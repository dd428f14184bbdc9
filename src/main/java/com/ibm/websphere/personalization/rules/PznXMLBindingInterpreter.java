package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.AbstractRuleExecutor;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Interprets the binding rule type: binds the profiles of profilers to action rules. The children
 * of bindingParams are read in document order: each binding whose profiler's result holds one of
 * its profiles adds the results of its actions; otherwiseActions add theirs when no binding
 * matched, alwaysActions every time; excludeActions take their results out and includeOnlyActions
 * keep only what those rules also return. Results keep their order and appear once, resources
 * being told apart by id.
 */
public class PznXMLBindingInterpreter extends PznXMLInterpreter
{
	private static final Logger log = LogFactory.getLog(PznXMLBindingInterpreter.class);

	public Object[] evaluateXML(RequestContext context, Map map, Map contextMap) throws PersonalizationException
	{
		if (log.isEntryExitEnabled())
			log.entering(PznXMLBindingInterpreter.class.getName(), "evaluateXML", ruleName);
		boolean caseInsensitive = rulePrefs.getBoolean(RulePrefs.PREF_COMPARE_INSENSITIVE);
		LinkedHashMap results = new LinkedHashMap();
		boolean matched = false;
		Element params = (Element) getRuleElement().getElementsByTagName(BINDING_PARAMS).item(0);
		for (Node node = params.getFirstChild(); node != null; node = node.getNextSibling())
		{
			Element child = (Element) node;
			String tag = child.getTagName();
			if (BINDING.equals(tag))
			{
				Element profiler = (Element) child.getElementsByTagName(PROFILER).item(0);
				Vector profiles = new Vector();
				for (Node profile = child.getElementsByTagName(PROFILES).item(0).getFirstChild(); profile != null; profile = profile.getNextSibling())
					profiles.add(profile.getTextContent());
				if (compare(fire(profiler.getAttribute(NAME), context, contextMap), profiles, EVAL_INCLUDESANYOF, context, caseInsensitive))
				{
					matched = true;
					add(results, fireActions((Element) child.getElementsByTagName(ACTIONS).item(0), context, contextMap));
				}
			}
			else if (ALWAYS_ACTIONS.equals(tag) || (OTHERWISE_ACTIONS.equals(tag) && !matched))
				add(results, fireActions(child, context, contextMap));
			else if (EXCLUDE_ACTIONS.equals(tag))
				results.keySet().removeAll(add(new LinkedHashMap(), fireActions(child, context, contextMap)).keySet());
			else if (INCLUDE_ONLY_ACTIONS.equals(tag))
				results.keySet().retainAll(add(new LinkedHashMap(), fireActions(child, context, contextMap)).keySet());
		}
		if (log.isEntryExitEnabled())
			log.exiting(PznXMLBindingInterpreter.class.getName(), "evaluateXML", results.values());
		return results.values().toArray();
	}

	/**
	 * @return the results of the rules that the actionRef children name, in order
	 */
	private Vector fireActions(Element actions, RequestContext context, Map contextMap) throws PersonalizationException
	{
		Vector results = new Vector();
		for (Node action = actions.getFirstChild(); action != null; action = action.getNextSibling())
			results.addAll(fire(((Element) action).getAttribute(NAME), context, contextMap));
		return results;
	}

	/**
	 * Fires the rule through the executor of the map.
	 *
	 * @return its results, empty when it failed and failures are only logged
	 */
	private List fire(String name, RequestContext context, Map contextMap) throws PersonalizationException
	{
		try
		{
			return asList(((AbstractRuleExecutor) contextMap.get("ibmpersonalization:ruleExecutor")).fire(context, contextMap, name));
		}
		catch (Exception e)
		{
			handleException(e, "The rule " + name + " failed", context);
			return Collections.EMPTY_LIST;
		}
	}

	/**
	 * Adds the values that are not there yet, keyed by resource id or by the value itself.
	 */
	private static LinkedHashMap add(LinkedHashMap results, List values)
	{
		for (Iterator i = values.iterator(); i.hasNext();)
		{
			Object value = i.next();
			Object key = value instanceof Resource ? ((Resource) value).getId() : value;
			if (!results.containsKey(key))
				results.put(key, value);
		}
		return results;
	}
}
