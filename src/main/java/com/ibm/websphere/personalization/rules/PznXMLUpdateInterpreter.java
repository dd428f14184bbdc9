package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Interprets the update rule type: each updateActionCondition of updateActionParams holds the
 * target operands, an updateOperation and the value operands. The new value is written to the
 * target: a session attribute, a request or portlet attribute, a Resource key (put) or a bean
 * property (its setter). The objects are found as operands find them, so in preview mode they are
 * the preview variants.
 */
public class PznXMLUpdateInterpreter extends PznXMLInterpreter
{
	private static final Logger log = LogFactory.getLog(PznXMLUpdateInterpreter.class);

	/**
	 * @return the new values, one per condition
	 */
	public Object[] evaluateXML(RequestContext context, Map map, Map contextMap) throws PersonalizationException
	{
		if (log.isEntryExitEnabled())
			log.entering(PznXMLUpdateInterpreter.class.getName(), "evaluateXML", ruleName);
		ArrayList results = new ArrayList();
		Element params = (Element) getRuleElement().getElementsByTagName(UPDATE_ACTION_PARAMS).item(0);
		for (Node node = params.getFirstChild(); node != null; node = node.getNextSibling())
		{
			Element targetOperands = (Element) node.getFirstChild();
			Element operation = (Element) targetOperands.getNextSibling();
			Element target = (Element) targetOperands.getFirstChild();
			Object value = update(handleOperand(target, map, context), operation.getAttribute(OPERATION_ATTR),
				handleOperands((Element) operation.getNextSibling(), map, context));
			write(target, value, map, context);
			results.add(value);
		}
		if (log.isEntryExitEnabled())
			log.exiting(PznXMLUpdateInterpreter.class.getName(), "evaluateXML", results);
		return results.toArray();
	}

	/**
	 * setTo gives the value; prepend and append join the texts; remove takes the value's first
	 * occurrence out of the text, removeAll every one; incrementBy, decrementBy, multiplyBy and
	 * divideBy compute with numbers (a missing old value counts as 0) and keep the old value's type.
	 */
	private static Object update(Object old, String operation, Object value) throws PersonalizationException
	{
		if (EVAL_SETTO.equals(operation))
			return value;
		String text = old == null ? "" : old.toString();
		String by = value == null ? "" : value.toString();
		if (EVAL_PREPEND.equals(operation))
			return by + text;
		if (EVAL_APPEND.equals(operation))
			return text + by;
		if (EVAL_REMOVE.equals(operation))
			return text.replaceFirst(Pattern.quote(by), "");
		if (EVAL_REMOVEALL.equals(operation))
			return text.replace(by, "");
		BigDecimal number = new BigDecimal(old == null ? "0" : text);
		if (EVAL_INCREMENTBY.equals(operation))
			number = number.add(new BigDecimal(by));
		else if (EVAL_DECREMENTBY.equals(operation))
			number = number.subtract(new BigDecimal(by));
		else if (EVAL_MULTIPLYBY.equals(operation))
			number = number.multiply(new BigDecimal(by));
		else if (EVAL_DIVIDEBY.equals(operation))
			number = number.divide(new BigDecimal(by), MathContext.DECIMAL64);
		else
			throw new PersonalizationException("Unknown update operation {0}", new String[] { operation });
		Object like = old == null ? value : old;
		if (like instanceof Integer)
			return Integer.valueOf(number.intValue());
		if (like instanceof Long)
			return Long.valueOf(number.longValue());
		if (like instanceof Double)
			return Double.valueOf(number.doubleValue());
		if (like instanceof Float)
			return Float.valueOf(number.floatValue());
		return like instanceof String ? (Object) number.toPlainString() : number;
	}

	/**
	 * Writes the value where the operand reads it from.
	 */
	private void write(Element target, Object value, Map map, RequestContext context) throws PersonalizationException
	{
		String type = target.getAttribute(PROPERTY_TYPE);
		String beanName = target.getAttribute(BEAN_NAME);
		String propertyName = target.getAttribute(PROPERTY_NAME);
		if (beanName.length() == 0 && PROP_TYPE_SESSION.equals(type))
			context.getPznRequestObjectInterface().setSessionAttribute(propertyName, value);
		else if (beanName.length() == 0 && (PROP_TYPE_REQUEST_ATTRIBUTE.equals(type) || PROP_TYPE_PORTLET.equals(type)))
			context.setRequestAttribute(propertyName, value);
		else
		{
			Object bean = getBean(beanName, map, context);
			if (bean instanceof Resource)
			{
				((Resource) bean).put(propertyName, value);
				return;
			}
			try
			{
				accessor(bean, beanName, propertyName, true).invoke(bean, value);
			}
			catch (ReflectiveOperationException e)
			{
				throw new PersonalizationException("Property {0} of {1} could not be set", new String[] { propertyName, beanName }, e);
			}
		}
	}
}
