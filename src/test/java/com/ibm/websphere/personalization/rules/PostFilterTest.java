/*
 * Fires post-filter rules over the full set of news resources n1 to n5 and checks which ids
 * survive. The filter helper loads every news resource with an empty SelectQuery and passes them
 * to the rule in the map under RESULTS_TO_FILTER. It then checks that the returned array matches
 * the FILTERED_RESULTS the rule writes back into the same map.
 */
package com.ibm.websphere.personalization.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.TestRequests;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.collections.ResourceCollectionRegistry;
import com.ibm.websphere.query.base.SelectQuery;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PostFilterTest {

	/** Fires the post-filter rule over the news resources n1…n5. */
	static List filter(String rule, String... parameters) throws Exception {
		PersConfig.setString(PersConfig.RULES_WORKSPACE_KEY, TestRequests.WORKSPACE);
		// The empty SelectQuery has no predicate and returns all news resources, in domain order.
		RuleResultSet news = new RuleResultSet();
		Enumeration e = ResourceCollectionRegistry.getResourceCollection("News", null).getResourceDomain(null)
			.findResourcesByQuery(new SelectQuery(), false, "news", null);
		while (e.hasMoreElements())
			news.add((Resource) e.nextElement());
		Map map = new HashMap();
		map.put(PostFilterActionInterpreter.RESULTS_TO_FILTER, news);
		Object[] result = (Object[]) TestRequests.fire(TestRequests.request(null, parameters), false, map, rule);
		// The returned array and the map's FILTERED_RESULTS must hold the same resources in the
		// same order.
		assertEquals(List.of(result), List.of(((RuleResultSet) map.get(PostFilterActionInterpreter.FILTERED_RESULTS)).toArray()));
		return SelectActionTest.ids(result);
	}

	@Test
	void keepsTheResourcesThatTheConditionsHoldFor() throws Exception {
		// business, or rank > 9 and date before 2 March, or the instance n4
		assertEquals(List.of("n1", "n3", "n4", "n5"), filter("FilterNews"));
	}

	@Test
	void collectionParamsAndLimit() throws Exception {
		// skip and skipCategory are request parameters that remove further matches: skipping "Cup
		// final" drops n1, and skipping business as well drops n3.
		assertEquals(List.of("n3", "n4", "n5"), filter("FilterNews", "skip", "Cup final"));
		assertEquals(List.of("n4", "n5"), filter("FilterNews", "skip", "Cup final", "skipCategory", "business"));
		// max 2 keeps the first two matches in the input order, n1 and n3 out of n1, n3, n4, n5.
		assertEquals(List.of("n1", "n3"), filter("FilterNews", "max", "2"));
	}

	@Test
	void includeOnlyNarrowsAndRejectsItself() throws Exception {
		// FilterSelf refers to itself as an include-only rule, and this fails with a message
		// naming the rule instead of recursing.
		assertEquals(List.of("n1", "n4", "n5"), filter("FilterInclude"));
		PersonalizationException e = assertThrows(PersonalizationException.class, () -> filter("FilterSelf"));
		assertTrue(e.getMessage().startsWith("Unsupported recursive use of include only rule: FilterSelf"), e.getMessage());
	}

	@Test
	void siteAreaUuidResolvesToItsPath() throws Exception {
		List underNews = List.of("n1", "n2", "n3", "n5");
		// The area parameter resolves with or without the uuid: prefix to the same site area,
		// whose resources exclude n4.
		assertEquals(underNews, filter("FilterArea", "area", "uuid:abc"));
		assertEquals(underNews, filter("FilterArea", "area", "abc"));
		// a library when no site area has the uuid
		assertEquals(List.of("n1", "n2", "n3", "n4", "n5"), filter("FilterArea", "area", "def"));
	}
}
