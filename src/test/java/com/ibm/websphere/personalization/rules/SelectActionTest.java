/*
 * Fires the SelectNews select-action rule with request parameters and checks the sorted resource
 * ids it returns. It also builds a query from the same rule with createPredicate and checks that
 * the resource domain finds the same resources. The ids helper is also used by PostFilterTest.
 */
package com.ibm.websphere.personalization.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.TestRequests;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.collections.ResourceCollectionRegistry;
import com.ibm.websphere.query.base.SelectQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SelectActionTest {

	/**
	 * Casts each element to Resource, so the array must contain only resources.
	 */
	static List ids(Object[] resources) {
		List ids = new ArrayList();
		for (Object resource : resources)
			ids.add(((Resource) resource).getId());
		return ids;
	}

	/**
	 * Parameters come in name, value pairs for TestRequests.request, with no session and not in
	 * preview mode.
	 */
	static Object[] select(String... parameters) throws Exception {
		return (Object[]) TestRequests.fire(TestRequests.request(null, parameters), false, new HashMap(), "SelectNews");
	}

	@Test
	void selectsSortedResourcesAndCreatePredicateSelectsTheSame() throws Exception {
		// sports, and rank > 9 as numbers (n1 10, n5 12) or date before February (n4)
		assertEquals(List.of("n5", "n1", "n4"), ids(select("cat", "sports")));

		// createPredicate takes a plain parameter map in place of the request. The domain query
		// applies no sort, so the same three resources come back in domain order n1, n4, n5.
		PersConfig.setString(PersConfig.RULES_WORKSPACE_KEY, TestRequests.WORKSPACE);
		Map params = new HashMap();
		params.put("cat", "sports");
		SelectQuery query = new SelectQuery();
		query.setPredicate(new RuntimeRuleExecutor().createPredicate("SelectNews", params));
		assertEquals(List.of("n1", "n4", "n5"), ids(Collections.list(ResourceCollectionRegistry.getResourceCollection("News", null)
			.getResourceDomain(null).findResourcesByQuery(query, false, null, null)).toArray()));
	}

	/**
	 * max 2 is applied after sorting, so the first two of n5, n1, n4 remain.
	 */
	@Test
	void limitKeepsTheFirstOfTheSortedResources() throws Exception {
		// date descending; the tie of n5 and n1 on date goes by title ascending
		assertEquals(List.of("n5", "n1"), ids(select("cat", "sports", "max", "2")));
	}
}
