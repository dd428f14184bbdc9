package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.PznRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.RuleTrigger;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.resources.collections.ResourceCollectionRegistry;
import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.Operator;
import com.ibm.websphere.query.base.Predicate;
import com.ibm.websphere.query.base.SelectQuery;
import com.ibm.websphere.query.base.Value;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Interprets the select action: picks the resources of a collection that the rule's action
 * statements hold for, sorts them by its order statements and keeps as many as its limit.
 */
public class PznXMLActionInterpreter extends PznXMLInterpreter
{
	private static final Logger log = LogFactory.getLog(PznXMLActionInterpreter.class);

	/**
	 * Selects the resources of the rule and keeps the first ones up to a positive limitStatement.
	 *
	 * @return the resources selected
	 */
	public Object[] evaluateXML(RequestContext context, Map map, Map contextMap) throws PersonalizationException
	{
		if (log.isEntryExitEnabled())
			log.entering(PznXMLActionInterpreter.class.getName(), "evaluateXML", new Object[] { ruleName, map });
		Object[] resources = limit(select(context, map), map, context);
		if (log.isEntryExitEnabled())
			log.exiting(PznXMLActionInterpreter.class.getName(), "evaluateXML", resources);
		return resources;
	}

	/**
	 * Runs the predicate of the action statements against the rule's resourceCollection and sorts
	 * the resources by the sortStatements (propertyName, sortOrder) of orderStatements, ties keeping
	 * the collection's order. A failure goes to handleException and, when logged, selects nothing.
	 */
	protected List select(RequestContext context, Map map) throws PersonalizationException
	{
		Element params = (Element) getRuleElement().getFirstChild();
		try
		{
			String collectionName = params.getAttribute(RESOURCE_COLLECTION);
			RuleTrigger.addContentResourceCollectionName(collectionName, getRuleName(), context);
			ResourceCollection collection = ResourceCollectionRegistry.getResourceCollection(collectionName, context);
			if (collection == null)
				throw new PersonalizationException("ResourceCollection not found for " + collectionName);
			SelectQuery query = new SelectQuery();
			query.setPredicate(resolvePredicate(params, map, context));
			List resources = Collections.list(collection.getResourceDomain(context).findResourcesByQuery(query, false, null, context));
			PznOrderComparator comparator = new PznOrderComparator();
			for (Node sort = child(params, ORDER_STATEMENTS); sort != null; sort = sort.getNextSibling())
			{
				if (SORT_STATEMENT.equals(((Element) sort).getTagName()))
					comparator.addCondition(((Element) sort).getAttribute(PROPERTY_NAME), ((Element) sort).getAttribute(SORT_ORDER));
			}
			Collections.sort(resources, comparator);
			return resources;
		}
		catch (Throwable t)
		{
			handleException(t, "", context);
			return new ArrayList();
		}
	}

	/**
	 * @return the first of the values up to the positive value of the rule's limitStatement
	 */
	protected Object[] limit(List values, Map map, RequestContext context) throws PersonalizationException
	{
		Node limitOperands = child((Element) getRuleElement().getFirstChild(), LIMIT_STATEMENT);
		Object limit = limitOperands == null ? null : handleOperands((Element) limitOperands, map, context);
		int size = limit == null ? 0 : new BigDecimal(limit.toString()).intValue();
		return (size > 0 && values.size() > size ? values.subList(0, size) : values).toArray();
	}

	/**
	 * @return the first child of the params' child element of that tag, or null
	 */
	protected static Node child(Element params, String tag)
	{
		for (Node child = params.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (tag.equals(child.getNodeName()))
				return child.getFirstChild();
		}
		return null;
	}

	/**
	 * The predicate of the rule's action statements, as a select fired with these parameters uses.
	 *
	 * @param params the operands' values: request parameters, request attributes, session values
	 * and beans are looked up in it by name
	 * @return the predicate, null when the rule has no action statements
	 */
	public Predicate resolvePredicate(Map params) throws PersonalizationException
	{
		if (log.isEntryExitEnabled())
			log.entering(PznXMLActionInterpreter.class.getName(), "resolvePredicate", params);
		Map values = new HashMap(params);
		Predicate predicate = resolvePredicate((Element) getRuleElement().getFirstChild(), values,
			new RequestContext(new ParamsRequest(values)));
		if (log.isEntryExitEnabled())
			log.exiting(PznXMLActionInterpreter.class.getName(), "resolvePredicate", predicate);
		return predicate;
	}

	private Predicate resolvePredicate(Element params, Map map, RequestContext context) throws PersonalizationException
	{
		for (Node child = params.getFirstChild(); child != null; child = child.getNextSibling())
		{
			if (ACTION_STATEMENTS.equals(((Element) child).getTagName()))
				return statementsPredicate((Element) child, map, context);
		}
		return null;
	}

	/**
	 * Joins the conditions and nested statements by the operation: only "and" gives and, any
	 * other value or. An empty group gives null, which holds for every resource.
	 */
	private Predicate statementsPredicate(Element statements, Map map, RequestContext context) throws PersonalizationException
	{
		Operator join = new Operator(AND.equals(statements.getAttribute(OPERATION_ATTR)) ? AND : OR);
		Predicate predicate = null;
		for (Node child = statements.getFirstChild(); child != null; child = child.getNextSibling())
		{
			Element element = (Element) child;
			Predicate next = null;
			if (ACTION_CONDITION.equals(element.getTagName()))
				next = conditionPredicate(element, map, context);
			else if (ACTION_STATEMENTS.equals(element.getTagName()))
				next = statementsPredicate(element, map, context);
			if (next != null)
				predicate = predicate == null ? next : new Condition(predicate, join, next);
		}
		return predicate;
	}

	/**
	 * An actionCondition as a condition: the propertyName of its actionOperands, its operation and
	 * the value of its operands.
	 */
	private Predicate conditionPredicate(Element condition, Map map, RequestContext context) throws PersonalizationException
	{
		String property = null;
		String operator = null;
		Object value = null;
		for (Node child = condition.getFirstChild(); child != null; child = child.getNextSibling())
		{
			Element element = (Element) child;
			if (ACTION_OPERANDS.equals(element.getTagName()))
				property = ((Element) element.getFirstChild()).getAttribute(PROPERTY_NAME);
			else if (OPERATION.equals(element.getTagName()))
				operator = queryOperator(element.getAttribute(OPERATION_ATTR));
			else if (OPERANDS.equals(element.getTagName()))
				value = handleOperands(element, map, context);
		}
		return new Condition(new Attribute(property), new Operator(operator), new Value(value));
	}

	private static String queryOperator(String operation) throws PersonalizationException
	{
		if (EVAL_EQUAL.equals(operation) || EVAL_IS.equals(operation))
			return "=";
		if (EVAL_NOTEQUAL.equals(operation) || EVAL_ISNOT.equals(operation))
			return "!=";
		if (EVAL_LESSTHAN.equals(operation))
			return "<";
		if (EVAL_GREATERTHAN.equals(operation))
			return ">";
		if (EVAL_LESSTHANOREQUAL.equals(operation))
			return "<=";
		if (EVAL_GREATERTHANOREQUAL.equals(operation))
			return ">=";
		throw new PersonalizationException("The operation {0} cannot select resources", new String[] { operation });
	}

	/**
	 * The request of resolvePredicate: its parameters, attributes and session values are the
	 * entries of the parameter map.
	 */
	private static class ParamsRequest implements PznRequestObjectInterface
	{
		private final Map params;

		ParamsRequest(Map params)
		{
			this.params = params;
		}

		public Object getRequestAttribute(String name)
		{
			return params.get(name);
		}

		public void setRequestAttribute(String name, Object value)
		{
			params.put(name, value);
		}

		public String getRequestParameter(String key)
		{
			Object value = params.get(key);
			return value == null ? null : value.toString();
		}

		public Object getSessionAttribute(String key)
		{
			return params.get(key);
		}

		public boolean setSessionAttribute(String key, Object value)
		{
			params.put(key, value);
			return true;
		}

		public String getRemoteUser()
		{
			return null;
		}

		public Cookie getCookie(String name)
		{
			return null;
		}
	}
}
