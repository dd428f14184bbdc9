package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import recommendation.engine.RecommendationEngine;

/**
 * Interprets the recommendation rule type: recommendationActionParams holds the children of a
 * select action, whose resources are the candidates, an engineType attribute and an itemContext
 * element around the operands of the item in context. The engine ranks the candidates for the
 * user and the item; the limit statement then counts the recommendations.
 */
public class PznXMLRecommendationInterpreter extends PznXMLActionInterpreter
{
	private static final Logger log = LogFactory.getLog(PznXMLRecommendationInterpreter.class);

	public Object[] evaluateXML(RequestContext context, Map map, Map contextMap) throws PersonalizationException
	{
		if (log.isEntryExitEnabled())
			log.entering(PznXMLRecommendationInterpreter.class.getName(), "evaluateXML", ruleName);
		Element params = (Element) getRuleElement().getFirstChild();
		Node itemOperands = child(params, ITEM_CONTEXT);
		Object item = itemOperands == null ? null : handleOperands((Element) itemOperands, map, context);
		Object[] recommended = limit(RecommendationEngine.recommend(select(context, map), params.getAttribute(ENGINE_TYPE),
			context.getRequestUsername(), item), map, context);
		if (log.isEntryExitEnabled())
			log.exiting(PznXMLRecommendationInterpreter.class.getName(), "evaluateXML", recommended);
		return recommended;
	}
}
