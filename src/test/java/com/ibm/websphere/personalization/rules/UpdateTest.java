/*
 * Fires update rules and checks both the returned values and the values written back. The targets
 * are a bean in the map, a request attribute, and a session attribute reached through the request.
 * JUnit makes a new instance per test, so the session, request and Visitor fields start fresh in
 * each test. fireVisit puts the trail back to /start before every fire.
 */
package com.ibm.websphere.personalization.rules;

import static com.ibm.websphere.personalization.TestRequests.fire;
import static com.ibm.websphere.personalization.TestRequests.request;
import static com.ibm.websphere.personalization.TestRequests.session;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

class UpdateTest {

	/**
	 * visits starts at 2, so one UpdateVisit run leaves 3.
	 */
	public static class Visitor {
		private int visits = 2;

		public int getVisits() {
			return visits;
		}

		public void setVisits(int visits) {
			this.visits = visits;
		}
	}

	private final HttpSession shared = session();
	private final HttpServletRequest request = request(null);
	private final Visitor visitor = new Visitor();

	private Object[] fireVisit(boolean preview) throws Exception {
		// The session is attached under this request attribute name, which is a different route
		// from passing it to request().
		shared.setAttribute("__pzn__.trail", "/start");
		request.setAttribute("com.ibm.wps.engine.internal.session", shared);
		Map map = new HashMap();
		map.put("visitor", visitor);
		return (Object[]) fire(request, preview, map, "UpdateVisit");
	}

	@Test
	void updateWritesBeanRequestAttributeAndResource() throws Exception {
		// The returned array holds the new visits, page and trail values, and the checks below
		// confirm that each was also written to the bean, the request and the session.
		assertArrayEquals(new Object[] { 3, "home", "/start/home" }, fireVisit(false));
		assertEquals(3, visitor.getVisits());
		assertEquals("home", request.getAttribute("page"));
		assertEquals("/start/home", shared.getAttribute("__pzn__.trail"));
	}

	@Test
	void previewLeavesRealValuesAlone() throws Exception {
		// In preview the returned trail is computed as /start/home, but the session keeps /start.
		assertEquals("/start/home", fireVisit(true)[2]);
		assertEquals("/start", shared.getAttribute("__pzn__.trail"));
	}

	@Test
	void eachOperationOnNumbersAndStrings() throws Exception {
		HttpSession session = session();
		// s1 to s5 start as abcab, and n1 to n3 start as the Integer 6 while n4 starts as the
		// String 7. Each result is written back under the same name, so the number results are
		// Integers except n4's String 3.5.
		for (int i = 1; i <= 5; i++)
			session.setAttribute("s" + i, "abcab");
		for (int i = 1; i <= 3; i++)
			session.setAttribute("n" + i, 6);
		session.setAttribute("n4", "7");
		Object[] expected = { 8, 4, 12, "3.5", "x", "xabcab", "abcabx", "cab", "c" };
		assertArrayEquals(expected, (Object[]) fire(request(session), false, new HashMap(), "UpdateOps"));
		// Indexes 0 to 3 map to n1 to n4 and 4 to 8 map to s1 to s5; for example index 4 is s1,
		// expected x.
		for (int i = 0; i < 9; i++)
			assertEquals(expected[i], session.getAttribute((i < 4 ? "n" + (i + 1) : "s" + (i - 3))));
	}
}
