package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;

import java.util.Map;

/**
 * Interprets the binding rule type.
 */
public class PznXMLBindingInterpreter extends PznXMLInterpreter
{
	public Object[] evaluateXML(RequestContext context, Map map, Map contextMap) throws PersonalizationException
	{
		throw new UnsupportedOperationException("Comes with the issue \"The binding, update and recommendation rule types\"");
	}
}
