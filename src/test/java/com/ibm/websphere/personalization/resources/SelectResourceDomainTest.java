/*
 * Runs hand-built SelectQuery predicates straight against the News resource domain and checks
 * which resource ids come back, in the order the domain enumerates them. One helper builds a
 * single attribute, operator and value condition. Another sets the rules workspace, runs the query
 * for an optional node type and collects the ids.
 */
package com.ibm.websphere.personalization.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.TestRequests;
import com.ibm.websphere.personalization.resources.collections.ResourceCollectionRegistry;
import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.Operator;
import com.ibm.websphere.query.base.Predicate;
import com.ibm.websphere.query.base.SelectQuery;
import com.ibm.websphere.query.base.Value;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.jupiter.api.Test;

class SelectResourceDomainTest {

	/**
	 * The value goes into Value exactly as given, so a test can compare against a String such as
	 * "9" or an Integer such as 9.
	 */
	static Predicate is(String property, String operator, Object value) {
		return new Condition(new Attribute(property), new Operator(operator), new Value(value));
	}

	static List ids(Predicate predicate, String nodeType) throws Exception {
		// PersConfig is static and other tests in this document change the rules workspace key, so
		// it is set again before every query.
		PersConfig.setString(PersConfig.RULES_WORKSPACE_KEY, TestRequests.WORKSPACE);
		SelectQuery query = new SelectQuery();
		query.setPredicate(predicate);
		List ids = new ArrayList();
		Enumeration e = ResourceCollectionRegistry.getResourceCollection("News", null).getResourceDomain(null)
			.findResourcesByQuery(query, false, nodeType, null);
		while (e.hasMoreElements())
			ids.add(((Resource) e.nextElement()).getId());
		return ids;
	}

	@Test
	void operatorsCompareNumbersAsNumbers() throws Exception {
		// rank compares as a number: n2 and n4 hold 9, n3 is lower, and n1 (10) and n5 (12) are
		// higher; the Integer 9 on the next line gives the same split as the String "9".
		assertEquals(List.of("n2", "n4"), ids(is("rank", "=", "9"), "news"));
		assertEquals(List.of("n1", "n3", "n5"), ids(is("rank", "!=", 9), "news"));
		assertEquals(List.of("n3"), ids(is("rank", "<", "9"), "news"));
		assertEquals(List.of("n1", "n5"), ids(is("rank", ">", "9"), "news"));
		assertEquals(List.of("n2", "n3", "n4"), ids(is("rank", "<=", "9"), "news"));
		assertEquals(List.of("n1", "n2", "n4", "n5"), ids(is("rank", ">=", "9"), "news"));
		// With a text property, < compares strings, so n1, n2 and n5 have titles that sort before
		// Rates.
		assertEquals(List.of("n1", "n2", "n5"), ids(is("title", "<", "Rates"), "news"));
	}

	@Test
	void multiValuedPropertiesAndJoins() throws Exception {
		// tags holds several values: = b matches n1, whose tags include b, and != b leaves n1 out
		// as well.
		assertEquals(List.of("n1"), ids(is("tags", "=", "b"), "news"));
		assertEquals(List.of("n2", "n3", "n4", "n5"), ids(is("tags", "!=", "b"), "news"));
		Predicate sportsNine = new Condition(is("category", "=", "sports"), new Operator("and"), is("rank", "=", "9"));
		// A null node type is passed for the and-joined condition; or-ing it with category
		// business adds n3.
		assertEquals(List.of("n2", "n4"), ids(sportsNine, null));
		assertEquals(List.of("n2", "n3", "n4"), ids(new Condition(sportsNine, new Operator("or"), is("category", "=", "business")), null));
	}
}
