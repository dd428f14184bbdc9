/*
 * Fires the RecommendNews rule with a request naming an item and checks the recommended resource
 * ids in order.
 */
package com.ibm.websphere.personalization.rules;

import static com.ibm.websphere.personalization.TestRequests.fire;
import static com.ibm.websphere.personalization.TestRequests.request;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import com.ibm.websphere.personalization.resources.Resource;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.jupiter.api.Test;

class RecommendationTest {

	@Test
	void recommendsTheSelectedResourcesWithoutTheItemThenLimits() throws Exception {
		// With item n2 the result is n1 and n4, and n2 is not among them.
		Object[] result = (Object[]) fire(request(null, "item", "n2"), false, new HashMap(), "RecommendNews");
		assertArrayEquals(new Object[] { "n1", "n4" }, Arrays.stream(result).map(r -> ((Resource) r).getId()).toArray());
	}
}
