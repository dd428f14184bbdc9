/*
 * Parses a rule definition into a DOM tree and provides the shared machinery that the concrete
 * interpreters use to evaluate it. init must run first: it sets the name, the parsed root element
 * and the preferences, and ruleElement stays null until then. Operands are resolved from attribute
 * values, the session, the request, or beans; beans come from the map, the request, or application
 * objects created on demand and cached in the request. compare turns both sides into lists and
 * then dispatches on the operator. Equality and ordering use numbers when either side is a Number
 * and both parse, and text otherwise. handleException reads the configuration to decide whether a
 * failure is only logged or thrown.
 */
package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.applicationObjects.ApplicationObject;
import com.ibm.websphere.personalization.applicationObjects.SelfInitializingApplicationObject;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.PreviewObjectCreator;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.service.ServiceManager;
import com.ibm.websphere.personalization.service.repository.IRepositoryService;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.MathContext;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Base of the XML rule interpreters: parses the rule, evaluates operands and values, and compares
 * them with the operators of XMLConstants.
 */
public abstract class PznXMLInterpreter implements PznRuleInterpreter, XMLConstants
{
	private static final Logger log = LogFactory.getLog(PznXMLInterpreter.class);

	/**
	 * Set by init together with ruleXML and reported in log entries and error messages.
	 */
	protected String ruleName;
	protected String ruleXML;
	/**
	 * Created eagerly and filled from the parsed root during init.
	 */
	protected RulePrefs rulePrefs = new RulePrefs();
	private Element ruleElement;

	/**
	 * Evaluates the rule.
	 *
	 * @param context the request context
	 * @param map the rule's input parameters
	 * @param contextMap the map that nested rules are fired with
	 * @return the rule's results
	 */
	public abstract Object[] evaluateXML(RequestContext context, Map map, Map contextMap) throws PersonalizationException;

	/**
	 * Parses the definition. Whitespace-only text and comments are dropped, as the interpreters
	 * cast every child to Element, and the preferences are read from the root's children.
	 */
	public void init(String name, String definition) throws PersonalizationException
	{
		if (log.isEntryExitEnabled())
			log.entering(PznXMLInterpreter.class.getName(), "init", new Object[] { name, definition });
		ruleName = name;
		ruleXML = definition;
		try
		{
			// The whole definition must be one well-formed XML document. Any parser configuration
			// or parse failure is wrapped below with the rule name.
			ruleElement = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(definition))).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new PersonalizationException("The rule {0} could not be parsed", new String[] { name }, e);
		}
		// Stripping runs before the preferences are read, so they also see the cleaned tree.
		strip(ruleElement);
		rulePrefs.initializeFromDOM(ruleElement);
		if (log.isEntryExitEnabled())
			log.exiting(PznXMLInterpreter.class.getName(), "init");
	}

	/**
	 * Walks depth first. Only comment nodes and whitespace-only text nodes are removed; text with
	 * any visible character, CDATA sections and processing instructions are kept.
	 */
	private static void strip(Node node)
	{
		Node child = node.getFirstChild();
		while (child != null)
		{
			// The next sibling is captured first because a removed node no longer has siblings, so
			// reading it afterwards would end the loop early.
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.COMMENT_NODE
				|| (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0))
				node.removeChild(child);
			else
				strip(child);
			child = next;
		}
	}

	public Object fire(RequestContext context, Map map) throws PersonalizationException
	{
		// The same map serves as both the parameter map and the context map, so nested rules fired
		// from this rule see the caller's map.
		return evaluateXML(context, map, map);
	}

	public Element getRuleElement()
	{
		return ruleElement;
	}

	public String getRuleName()
	{
		return ruleName;
	}

	/**
	 * Per rulesEngine.exceptionHandling: "log" logs the failure and returns, anything else
	 * throws it as a PersonalizationException.
	 */
	public void handleException(Throwable t, String message, RequestContext context) throws PersonalizationException
	{
		// Defaults to "throw" when the key is unset. The match ignores case, so "LOG" also only
		// logs.
		if ("log".equalsIgnoreCase(PersConfig.getString(PersConfig.EXCEPTION_HANDLING_KEY, "throw")))
		{
			log.error(PznXMLInterpreter.class.getName(), "handleException", ruleName + ": " + message, t);
			// Returning normally lets the caller carry on with its own fallback value.
			return;
		}
		if (t instanceof PersonalizationException)
			throw (PersonalizationException) t;
		// An empty message yields just the exception's text; otherwise the result is "message:
		// exception".
		throw new PersonalizationException(message.length() > 0 ? message + ": " + t : t.toString(), null, t);
	}

	public Object handleOperands(Element operands, Map map, RequestContext context) throws PersonalizationException
	{
		// A fresh container is used on each call, so the operands it records are not kept by this
		// overload.
		return handleOperands(operands, map, context, new OperandContainer());
	}

	/**
	 * Evaluates each operand of the element and joins the values by its arithmetic: none gives the
	 * value, or an Object[] of several; count gives how many values there are; add, subtract,
	 * multiply and divide fold the values as numbers.
	 */
	public Object handleOperands(Element operands, Map map, RequestContext context, OperandContainer container) throws PersonalizationException
	{
		String arithmetic = operands.getAttribute(ARITHMETIC);
		if (log.isEntryExitEnabled())
			log.entering(PznXMLInterpreter.class.getName(), "handleOperands", arithmetic);
		// The container receives the arithmetic before any operand, and each operand is recorded
		// before it is evaluated.
		container.setArithmetic(arithmetic);
		ArrayList values = new ArrayList();
		for (Node child = operands.getFirstChild(); child != null; child = child.getNextSibling())
		{
			container.addOperand((Element) child);
			values.add(handleOperand((Element) child, map, context));
		}
		Object result = join(arithmetic, values);
		if (log.isEntryExitEnabled())
			log.exiting(PznXMLInterpreter.class.getName(), "handleOperands", result);
		return result;
	}

	/**
	 * getAttribute returns "" for an absent attribute, so a missing arithmetic behaves like none.
	 */
	private static Object join(String arithmetic, ArrayList values) throws PersonalizationException
	{
		if (ARITHMETIC_COUNT.equals(arithmetic))
		{
			// Count sums the list sizes: values [[a, b], null, "c"] give 2 + 0 + 1 = 3.
			int count = 0;
			for (int i = 0; i < values.size(); i++)
				count += asList(values.get(i)).size();
			return Integer.valueOf(count);
		}
		// Values fold left to right through their text, so 10, 4, 2 under subtract gives 10 - 4 -
		// 2 = 4. Text that is not a number throws NumberFormatException, and no values leave the
		// result null.
		if (arithmetic.length() > 0 && !ARITHMETIC_NONE.equals(arithmetic))
		{
			BigDecimal result = null;
			for (int i = 0; i < values.size(); i++)
			{
				BigDecimal value = new BigDecimal(values.get(i).toString());
				if (result == null)
					result = value;
				else if (ARITHMETIC_ADD.equals(arithmetic))
					result = result.add(value);
				else if (ARITHMETIC_SUBTRACT.equals(arithmetic))
					result = result.subtract(value);
				else if (ARITHMETIC_MULTIPLY.equals(arithmetic))
					result = result.multiply(value);
				else if (ARITHMETIC_DIVIDE.equals(arithmetic))
					result = result.divide(value, MathContext.DECIMAL64);
				else
					throw new PersonalizationException("Unknown arithmetic {0}", new String[] { arithmetic });
			}
			return result;
		}
		// With no arithmetic, one value is returned as it is, none gives null, and several give an
		// Object[].
		if (values.size() == 1)
			return values.get(0);
		return values.isEmpty() ? null : values.toArray();
	}

	/**
	 * The value of one operand: fixed and date values from its value attribute, converted to its
	 * propertyTypeJava; session values, request parameters and attributes, and portlet attributes
	 * by propertyName; otherwise, and whenever beanName is set, property propertyName of that bean.
	 */
	protected Object handleOperand(Element operand, Map map, RequestContext context) throws PersonalizationException
	{
		String type = operand.getAttribute(PROPERTY_TYPE);
		String beanName = operand.getAttribute(BEAN_NAME);
		String propertyName = operand.getAttribute(PROPERTY_NAME);
		// A bean name overrides the property type, so such an operand is always read from the
		// bean.
		if (beanName.length() == 0)
		{
			if (PROP_TYPE_FIXED.equals(type) || PROP_TYPE_DATE.equals(type))
				return convert(operand.getAttribute(VALUE_ATTR), operand.getAttribute(PROPERTY_TYPE_JAVA));
			if (PROP_TYPE_SESSION.equals(type))
				return context.getPznRequestObjectInterface().getSessionAttribute(propertyName);
			if (PROP_TYPE_REQUEST_PARAM.equals(type))
				return context.getPznRequestObjectInterface().getRequestParameter(propertyName);
			if (PROP_TYPE_REQUEST_ATTRIBUTE.equals(type) || PROP_TYPE_PORTLET.equals(type))
				return context.getRequestAttribute(propertyName);
		}
		// Any other type with no bean name also ends up here, with an empty bean name.
		Object bean = getBean(beanName, map, context);
		// Without a property name, the operand's value is the bean itself.
		if (bean == null || propertyName.length() == 0)
			return bean;
		// Resources are read by key instead of through bean introspection.
		if (bean instanceof Resource)
			return ((Resource) bean).get(propertyName);
		try
		{
			return accessor(bean, beanName, propertyName, false).invoke(bean);
		}
		catch (ReflectiveOperationException e)
		{
			throw new PersonalizationException("Property {0} of {1} could not be read", new String[] { propertyName, beanName }, e);
		}
	}

	/**
	 * @return the read or write method of the bean's property of that name, regardless of case
	 */
	protected static Method accessor(Object bean, String beanName, String propertyName, boolean write) throws PersonalizationException
	{
		try
		{
			// Bean property names are decapitalized, so getFirstName yields firstName, which also
			// matches "FIRSTNAME". A property whose required read or write method is missing is
			// passed over and leads to the no-property exception.
			PropertyDescriptor[] descriptors = Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors();
			for (int i = 0; i < descriptors.length; i++)
			{
				Method method = write ? descriptors[i].getWriteMethod() : descriptors[i].getReadMethod();
				if (descriptors[i].getName().equalsIgnoreCase(propertyName) && method != null)
					return method;
			}
		}
		catch (IntrospectionException e)
		{
			throw new PersonalizationException("{0} could not be introspected", new String[] { beanName }, e);
		}
		throw new PersonalizationException("{0} has no property {1}", new String[] { beanName, propertyName });
	}

	/**
	 * The bean of that name from the map or the request; else the application object of that name
	 * is created from its definition, initialized and kept in the request. In preview mode an object
	 * that creates a preview variant gives that instead.
	 */
	protected Object getBean(String beanName, Map map, RequestContext context) throws PersonalizationException
	{
		if (log.isEntryExitEnabled())
			log.entering(PznXMLInterpreter.class.getName(), "getBean", beanName);
		// Lookup order is the map, then the request attribute, then the repository. A null map is
		// allowed.
		Object bean = map == null ? null : map.get(beanName);
		if (bean == null)
			bean = context.getRequestAttribute(beanName);
		// The repository is consulted only when both lookups miss. If it finds no definition
		// either, the method returns null.
		ApplicationObject definition = bean != null ? null : ((IRepositoryService) ServiceManager.getInstance()
			.getService(IRepositoryService.class, context)).findApplicationObject(beanName, beanName, context);
		if (definition != null)
		{
			try
			{
				// The class needs a public no-argument constructor.
				bean = Class.forName(definition.getClassName()).getDeclaredConstructor().newInstance();
			}
			catch (Exception e)
			{
				throw new PersonalizationException("The application object {0} could not be created", new String[] { beanName }, e);
			}
			// Initialization runs before any preview swap, so the creator is already initialized
			// when it builds its variant.
			if (bean instanceof SelfInitializingApplicationObject)
				((SelfInitializingApplicationObject) bean).init(context);
			if (context.isPreviewMode() && bean instanceof PreviewObjectCreator)
				bean = ((PreviewObjectCreator) bean).createProfileObject(beanName, context);
			// The instance stored here, which is the preview variant in preview mode, is what
			// later lookups in the same request find at the request-attribute step.
			context.setRequestAttribute(beanName, bean);
		}
		if (log.isEntryExitEnabled())
			log.exiting(PznXMLInterpreter.class.getName(), "getBean", bean);
		return bean;
	}

	private static Object convert(String value, String javaType) throws PersonalizationException
	{
		try
		{
			// An empty type or String returns the raw text unchanged.
			if (javaType.length() == 0 || javaType.equals(String.class.getName()))
				return value;
			if (javaType.equals(Date.class.getName()))
				return DateFormat.getDateInstance(DateFormat.SHORT).parse(value);
			Class clazz = Class.forName(javaType);
			// Uses the class's static valueOf(String): "java.lang.Integer" with "42" gives Integer
			// 42. Boolean.valueOf gives false for any text other than "true".
			if (Number.class.isAssignableFrom(clazz) || Boolean.class.equals(clazz))
				return clazz.getMethod("valueOf", String.class).invoke(null, value);
		}
		catch (Exception e)
		{
			throw new PersonalizationException("{0} is not a {1}", new String[] { value, javaType }, e);
		}
		// Any other known class keeps the raw text.
		return value;
	}

	/**
	 * The value of a value element: type constant gives its value attribute or text, type list a
	 * List of its children's values, any other its child operands.
	 */
	public Object handleValue(Element value, Map map, RequestContext context) throws PersonalizationException
	{
		String type = value.getAttribute(TYPE);
		if ("constant".equals(type))
			return value.hasAttribute(VALUE_ATTR) ? value.getAttribute(VALUE_ATTR) : value.getTextContent();
		if ("list".equals(type))
		{
			ArrayList list = new ArrayList();
			// Nested lists are kept as nested List values, not flattened.
			for (Node child = value.getFirstChild(); child != null; child = child.getNextSibling())
				list.add(handleValue((Element) child, map, context));
			return list;
		}
		// The first child is taken as the operands element. With no child the value is null.
		Element operands = (Element) value.getFirstChild();
		return operands == null ? null : handleOperands(operands, map, context);
	}

	public boolean operationIsNegative(String operation)
	{
		return EVAL_ISNOT.equals(operation) || EVAL_NOTEQUAL.equals(operation)
			|| EVAL_ISNOTANYOF.equals(operation) || EVAL_NOTINCLUDESANYOF.equals(operation);
	}

	public boolean compare(Object left, Object right, String operation, RequestContext context) throws PersonalizationException
	{
		return compare(left, right, operation, context, false);
	}

	/**
	 * Compares by one of the EVAL_ operators. A left array or collection is tested element by
	 * element, holding when any element does (the negative operators: when none does the positive
	 * test); a right Vector or array is a candidate list: is and equal hold when a left value
	 * equals any candidate, and the any/all/between operators test the list as they are named.
	 */
	public boolean compare(Object left, Object right, String operation, RequestContext context, boolean caseInsensitive) throws PersonalizationException
	{
		// Checked before anything else, so a null operation always throws, even when both sides
		// are empty.
		if (operation == null)
			throw new PersonalizationException("No operation to compare {0} with {1}", new String[] { String.valueOf(left), String.valueOf(right) });
		// Null becomes an empty list. isEmpty on a null left therefore holds, while every looped
		// positive operator fails and its negative form holds.
		List lefts = asList(left);
		List rights = asList(right);
		Object first = rights.isEmpty() ? null : rights.get(0);
		if (EVAL_ISEMPTY.equals(operation) || EVAL_ISNOTEMPTY.equals(operation))
		{
			boolean empty = true;
			for (int i = 0; i < lefts.size(); i++)
				empty = empty && (lefts.get(i) == null || lefts.get(i).toString().length() == 0);
			return empty == EVAL_ISEMPTY.equals(operation);
		}
		if (EVAL_ISALLOF.equals(operation) || EVAL_INCLUDES.equals(operation))
			return containsAll(lefts, rights, caseInsensitive);
		if (EVAL_ISEXACTLY.equals(operation))
			return containsAll(lefts, rights, caseInsensitive) && containsAll(rights, lefts, caseInsensitive);
		if (EVAL_ISANYOF.equals(operation) || EVAL_ISNOTANYOF.equals(operation) || EVAL_ISINCLUDEDIN.equals(operation)
			|| EVAL_INCLUDESANYOF.equals(operation) || EVAL_NOTINCLUDESANYOF.equals(operation))
			return containsAny(lefts, rights, caseInsensitive) != operationIsNegative(operation);
		boolean any = false;
		// The loop stops at the first left value that satisfies the test.
		for (int i = 0; i < lefts.size() && !any; i++)
		{
			Object value = lefts.get(i);
			if (EVAL_IS.equals(operation) || EVAL_EQUAL.equals(operation) || EVAL_ISNOT.equals(operation) || EVAL_NOTEQUAL.equals(operation))
				any = rights.size() > 1 ? containsAny(Collections.singletonList(value), rights, caseInsensitive) : equal(value, first, caseInsensitive);
			else if (EVAL_LESSTHAN.equals(operation))
				any = order(value, first, caseInsensitive) < 0;
			else if (EVAL_GREATERTHAN.equals(operation))
				any = order(value, first, caseInsensitive) > 0;
			else if (EVAL_LESSTHANOREQUAL.equals(operation))
				any = order(value, first, caseInsensitive) <= 0;
			else if (EVAL_GREATERTHANOREQUAL.equals(operation))
				any = order(value, first, caseInsensitive) >= 0;
			else if (EVAL_ISBETWEEN.equals(operation))
				any = order(value, first, caseInsensitive) >= 0 && order(value, rights.get(1), caseInsensitive) <= 0;
			else if (EVAL_ISBETWEENBUTNOTEQUAL.equals(operation))
				any = order(value, first, caseInsensitive) > 0 && order(value, rights.get(1), caseInsensitive) < 0;
			else if (EVAL_STARTS_WITH.equals(operation) || EVAL_PATHSTARTSWITH.equals(operation) || EVAL_FALLSUNDER.equals(operation))
				any = value != null && first != null && text(value, caseInsensitive).startsWith(text(first, caseInsensitive));
			else
				throw new PersonalizationException("Unknown operation {0}", new String[] { operation });
		}
		// For isNot, this holds only when no left value matched.
		return any != operationIsNegative(operation);
	}

	protected static List asList(Object value)
	{
		if (value == null)
			return Collections.EMPTY_LIST;
		// An array is wrapped as a view, while a collection is copied. A Map is not a Collection,
		// so it becomes a single element.
		if (value instanceof Object[])
			return Arrays.asList((Object[]) value);
		if (value instanceof Collection)
			return new ArrayList((Collection) value);
		return Collections.singletonList(value);
	}

	private static boolean containsAny(List values, List candidates, boolean caseInsensitive)
	{
		for (int i = 0; i < values.size(); i++)
			for (int j = 0; j < candidates.size(); j++)
				if (equal(values.get(i), candidates.get(j), caseInsensitive))
					return true;
		return false;
	}

	private static boolean containsAll(List values, List required, boolean caseInsensitive)
	{
		for (int j = 0; j < required.size(); j++)
			if (!containsAny(values, Collections.singletonList(required.get(j)), caseInsensitive))
				return false;
		return true;
	}

	private static boolean equal(Object one, Object two, boolean caseInsensitive)
	{
		if (one == null || two == null)
			return one == two;
		// Comparing by compareTo ignores scale, so Integer 5 equals "5.0".
		if (one instanceof Number || two instanceof Number)
		{
			BigDecimal[] numbers = numbers(one, two);
			if (numbers != null)
				return numbers[0].compareTo(numbers[1]) == 0;
		}
		// The remaining String cases compare text, so under case-insensitive mode Boolean.TRUE
		// equals "TRUE".
		if (one instanceof String || two instanceof String)
			return text(one, caseInsensitive).equals(text(two, caseInsensitive));
		return one.equals(two);
	}

	private static int order(Object one, Object two, boolean caseInsensitive) throws PersonalizationException
	{
		// Null cannot be ordered, so the ordering operators throw on a null left value or a
		// missing bound.
		if (one == null || two == null)
			throw new PersonalizationException("{0} and {1} cannot be ordered", new String[] { String.valueOf(one), String.valueOf(two) });
		if (one instanceof Number || two instanceof Number)
		{
			BigDecimal[] numbers = numbers(one, two);
			if (numbers != null)
				return numbers[0].compareTo(numbers[1]);
		}
		// Same-class Comparables such as Dates use their natural order. Strings are excluded so
		// that the case flag applies to them.
		if (one instanceof Comparable && one.getClass().equals(two.getClass()) && !(one instanceof String))
			return ((Comparable) one).compareTo(two);
		// Text order is lexicographic: the strings "10" and "9" give "10" before "9".
		return text(one, caseInsensitive).compareTo(text(two, caseInsensitive));
	}

	/**
	 * @return both values as numbers, or null when one is not a number
	 */
	private static BigDecimal[] numbers(Object one, Object two)
	{
		try
		{
			// Both sides parse through toString, so Integer 3 with "abc" gives null, and "1e2"
			// parses as 100.
			return new BigDecimal[] { new BigDecimal(one.toString()), new BigDecimal(two.toString()) };
		}
		catch (NumberFormatException e)
		{
			return null;
		}
	}

	private static String text(Object value, boolean caseInsensitive)
	{
		// Lowercasing uses the default locale.
		return caseInsensitive ? value.toString().toLowerCase() : value.toString();
	}
}
