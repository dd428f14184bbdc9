/*
 * Calls the profiler interpreter's compare and handleOperands methods directly, without firing a
 * rule, to pin down how operators treat strings, numbers, arrays, lists, case and arithmetic. It
 * also checks how handleException responds under the throw and log settings of the shared
 * PersConfig.
 */
package com.ibm.websphere.personalization.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PersonalizationException;

import java.io.StringReader;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

class CompareTest {

	/**
	 * One interpreter instance serves every test; the tests call only its compare, handleOperands
	 * and handleException methods.
	 */
	private final PznXMLInterpreter interpreter = new PznXMLProfilerInterpreter();

	/**
	 * Passes null as the fourth argument and uses the four-argument overload; caseFlagIgnoresCase
	 * calls the five-argument form directly.
	 */
	private boolean compare(Object left, Object right, String op) throws PersonalizationException {
		return interpreter.compare(left, right, op, null);
	}

	@Test
	void scalarOperators() throws Exception {
		// is and equal are case-sensitive, and isNot and notEqual are their negations.
		assertTrue(compare("a", "a", "is"));
		assertFalse(compare("a", "A", "equal"));
		assertTrue(compare("a", "b", "isNot"));
		assertFalse(compare("a", "a", "notEqual"));
		assertTrue(compare("abc", "ab", "startsWith"));
		assertTrue(compare("/a/b", "/a", "pathStartsWith"));
		assertTrue(compare("b", "c", "lessThan"));
		assertFalse(compare("b", "b", "greaterThan"));
		assertTrue(compare("b", "b", "lessThanOrEqual"));
		// isEmpty and isNotEmpty ignore the right side, so null is passed.
		assertTrue(compare("", null, "isEmpty"));
		assertTrue(compare("x", null, "isNotEmpty"));
		// An operator name that is not recognised raises PersonalizationException rather than
		// returning false.
		assertThrows(PersonalizationException.class, () -> compare("a", "a", "bogus"));
	}

	@Test
	void numbersCompareAsNumbers() throws Exception {
		// One numeric side is enough for a numeric comparison: "10" > 9. Integer 2 equals
		// BigDecimal 2.0 despite the different scale. Two strings compare as text, where "10"
		// sorts before "9".
		assertTrue(compare("10", Integer.valueOf(9), "greaterThan"));
		assertTrue(compare(Integer.valueOf(2), new BigDecimal("2.0"), "equal"));
		assertFalse(compare("10", "9", "greaterThan"));
	}

	@Test
	void leftArraysAndListsAreTestedElementByElement() throws Exception {
		Object[] left = { "a", "b" };
		// A left array passes is when any element matches. isNot fails when any element equals the
		// right side. An empty array matches nothing.
		assertTrue(compare(left, "b", "is"));
		assertFalse(compare(left, "b", "isNot"));
		assertTrue(compare(Arrays.asList("a", "b"), "c", "notEqual"));
		assertFalse(compare(new Object[0], "a", "is"));
	}

	@Test
	void rightListsAreCandidates() throws Exception {
		Vector candidates = new Vector(Arrays.asList("b", "c"));
		// A right Vector is a candidate set, so is and isNot act like isAnyOf and isNotAnyOf.
		// isAllOf holds when the left side contains every candidate. isExactly also rejects the
		// extra d but ignores order.
		assertTrue(compare("c", candidates, "isAnyOf"));
		assertTrue(compare("a", candidates, "isNotAnyOf"));
		assertTrue(compare("c", candidates, "is"));
		assertFalse(compare("c", candidates, "isNot"));
		assertTrue(compare(new Object[] { "c", "b", "d" }, candidates, "isAllOf"));
		assertFalse(compare(new Object[] { "c", "b", "d" }, candidates, "isExactly"));
		assertTrue(compare(new Object[] { "c", "b" }, candidates, "isExactly"));
		assertTrue(compare(new Object[] { "x", "c" }, candidates, "includesAny"));
		assertFalse(compare(new Object[] { "x", "c" }, candidates, "notIncludesAny"));
		// isBetween includes both bounds, so 5 lies within 1 to 5, while isBetweenButNotEqual
		// excludes them.
		assertTrue(compare(Integer.valueOf(5), new Object[] { "1", "5" }, "isBetween"));
		assertFalse(compare(Integer.valueOf(5), new Object[] { "1", "5" }, "isBetweenButNotEqual"));
	}

	@Test
	void caseFlagIgnoresCase() throws Exception {
		// A true fifth argument ignores case for startsWith and for candidate lists, and false
		// keeps it.
		assertTrue(interpreter.compare("ABC", "ab", "startsWith", null, true));
		assertTrue(interpreter.compare("a", new Vector(Arrays.asList("B", "A")), "isAnyOf", null, true));
		assertFalse(interpreter.compare("ABC", "ab", "startsWith", null, false));
	}

	@Test
	void arithmetic() throws Exception {
		// Each case builds two fixed operands. divide gives 5 / 2 = 2.5, count gives the number of
		// operands (2), and none returns the raw operand values as an array.
		assertEquals(new BigDecimal("7"), operands("add", "4", "3"));
		assertEquals(new BigDecimal("1"), operands("subtract", "4", "3"));
		assertEquals(new BigDecimal("12"), operands("multiply", "4", "3"));
		assertEquals(new BigDecimal("2.5"), operands("divide", "5", "2"));
		assertEquals(Integer.valueOf(2), operands("count", "4", "3"));
		assertEquals(Arrays.asList("4", "3"), Arrays.asList((Object[]) operands("none", "4", "3")));
	}

	private Object operands(String arithmetic, String one, String two) throws Exception {
		// Only the arithmetic name and the two operand values vary; handleOperands gets the parsed
		// root element and null for its other arguments.
		String xml = "<operands arithmetic='" + arithmetic + "'><operand propertyType='fixed' value='" + one
			+ "'/><operand propertyType='fixed' value='" + two + "'/></operands>";
		Element element = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
		return interpreter.handleOperands(element, null, null);
	}

	@Test
	void handleExceptionThrowsOrLogs() throws Exception {
		// Under the default throw setting the message is the given text, a colon, and the cause's
		// toString.
		PersonalizationException e = assertThrows(PersonalizationException.class,
			() -> interpreter.handleException(new IllegalStateException("boom"), "Bad value", null));
		assertEquals("Bad value: java.lang.IllegalStateException: boom", e.getMessage());
		// Under log the same call returns without throwing. The finally block resets throw because
		// PersConfig is shared by later tests.
		PersConfig.setString(PersConfig.EXCEPTION_HANDLING_KEY, "log");
		try {
			interpreter.handleException(new IllegalStateException("boom"), "Bad value", null);
		} finally {
			PersConfig.setString(PersConfig.EXCEPTION_HANDLING_KEY, "throw");
		}
	}
}
