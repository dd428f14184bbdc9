package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.query.base.Predicate;

import java.util.Map;

/**
 * Interprets the select action: picks the resources of a collection.
 */
public class PznXMLActionInterpreter extends PznXMLInterpreter
{
	public Object[] evaluateXML(RequestContext context, Map map, Map contextMap) throws PersonalizationException
	{
		throw new UnsupportedOperationException("Comes with the issue \"Select content\"");
	}

	public Predicate resolvePredicate(Map params) throws PersonalizationException
	{
		throw new UnsupportedOperationException("Comes with the issue \"Select content\"");
	}
}
