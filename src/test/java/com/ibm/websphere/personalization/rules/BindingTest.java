/*
 * Fires the BindOffers and BindFilter rules for requests that differ only in the level parameter
 * and checks the returned arrays in order.
 */
package com.ibm.websphere.personalization.rules;

import static com.ibm.websphere.personalization.TestRequests.fire;
import static com.ibm.websphere.personalization.TestRequests.request;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class BindingTest {

	@Test
	void matchedBindingFiresItsActionsInOrderWithoutRepeatsThenAlways() throws Exception {
		// level gold yields b, a, c in that order.
		assertArrayEquals(new Object[] { "b", "a", "c" }, (Object[]) fire(request(null, "level", "gold"), false, new HashMap(), "BindOffers"));
	}

	@Test
	void otherwiseExcludeAndIncludeOnly() throws Exception {
		// level tin yields a and c, and BindFilter with no parameters yields only a.
		assertArrayEquals(new Object[] { "a", "c" }, (Object[]) fire(request(null, "level", "tin"), false, new HashMap(), "BindOffers"));
		assertArrayEquals(new Object[] { "a" }, (Object[]) fire(request(null), false, new HashMap(), "BindFilter"));
	}
}
