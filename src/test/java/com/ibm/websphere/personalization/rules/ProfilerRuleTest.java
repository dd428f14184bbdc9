/*
 * Fires profiler rules from the test workspace and checks which profile names they return. The
 * inputs are request parameters, request and session attributes, and a bean passed in the map. The
 * tests cover nested groups, the otherwise profile, array-valued attributes, rules firing other
 * rules, recursion, preferences and malformed XML. Two tests switch the static exception-handling
 * setting, and an after-each hook resets it.
 */
package com.ibm.websphere.personalization.rules;

import static com.ibm.websphere.personalization.TestRequests.fire;
import static com.ibm.websphere.personalization.TestRequests.request;
import static com.ibm.websphere.personalization.TestRequests.session;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.websphere.personalization.HttpServletRequestObjectWrapper;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.RuleExecutorRuntime;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ProfilerRuleTest {

	/** A bean that a caller passes in the map. */
	public static class User {
		/**
		 * The constant root is what a rule reading the user bean's role property gets.
		 */
		public String getRole() {
			return "root";
		}
	}

	@AfterEach
	void restore() {
		// malformedConditionFailsOrIsLogged leaves the setting at log, so it is reset after each
		// test.
		PersConfig.setString(PersConfig.EXCEPTION_HANDLING_KEY, "throw");
	}

	@Test
	void profilerRulePicksTheProfilesWhoseConditionsHold() throws Exception {
		// A session with visits 4, a user bean in the map and tier gold gives both Gold and Admin.
		HttpSession session = session();
		session.setAttribute("visits", Integer.valueOf(4));
		Map map = new HashMap();
		map.put("user", new User());
		assertArrayEquals(new Object[] { "Gold", "Admin" }, (Object[]) fire(request(session, "tier", "gold"), false, map, "ProfTier"));
	}

	@Test
	void nestedGroupsAndTheOtherwiseProfile() throws Exception {
		// With vip set, only Gold comes back. A fresh session with no visits gives Basic, and so
		// does tier silver with no session.
		HttpServletRequest vip = request(session(), "tier", "gold");
		vip.setAttribute("vip", "yes");
		assertArrayEquals(new Object[] { "Gold" }, (Object[]) fire(vip, false, new HashMap(), "ProfTier"));
		assertArrayEquals(new Object[] { "Basic" }, (Object[]) fire(request(session(), "tier", "gold"), false, new HashMap(), "ProfTier"));
		assertArrayEquals(new Object[] { "Basic" }, (Object[]) fire(request(null, "tier", "silver"), false, new HashMap(), "ProfTier"));
	}

	@Test
	void negativeConditionHoldsForAnArrayOnlyWhenEveryElementPasses() throws Exception {
		// For tags a, b the rule returns HasB. For a, c it returns NoB, which matches the test's
		// name: a negative test on an array holds only when every element passes.
		HttpServletRequest tags = request(null);
		tags.setAttribute("tags", new String[] { "a", "b" });
		assertArrayEquals(new Object[] { "HasB" }, (Object[]) fire(tags, false, new HashMap(), "ProfEach"));
		tags.setAttribute("tags", new String[] { "a", "c" });
		assertArrayEquals(new Object[] { "NoB" }, (Object[]) fire(tags, false, new HashMap(), "ProfEach"));
	}

	@Test
	void fireByCollectionAndByJson() throws Exception {
		// The rule is fired through RuleExecutorRuntime, first by collection default and name. The
		// map carries an empty scope id and the executor itself under the ibmpersonalization keys.
		RequestContext context = new RequestContext(new HttpServletRequestObjectWrapper(request(null, "tier", "x")));
		RuleExecutorRuntime executor = new RuleExecutorRuntime();
		Map map = new HashMap();
		map.put("ibmpersonalization:scopeId", "");
		map.put("ibmpersonalization:ruleExecutor", executor);
		PersConfig.setString(PersConfig.RULES_WORKSPACE_KEY, "src/test/resources/workspace");
		assertArrayEquals(new Object[] { "Basic" }, (Object[]) executor.fire(context, map, "default", "ProfTier"));
		// The JSON form inlines the same ProfTier XML under a short implementor name and gives the
		// same Basic result.
		JSONObject json = new JSONObject().put("ruleName", "Inline").put("implementorClassName", "PznXMLProfilerInterpreter")
			.put("ruleDefinition", new String(Files.readAllBytes(Paths.get("src/test/resources/workspace/rules/default/ProfTier.xml"))));
		assertArrayEquals(new Object[] { "Basic" }, (Object[]) executor.fireJSON(context, map, json.toString()));
	}

	@Test
	void profilerStatementFiresAnotherProfiler() throws Exception {
		// ProfOuter returns Promo for a vip gold request and an empty array for a bare request.
		HttpServletRequest vip = request(null, "tier", "gold");
		vip.setAttribute("vip", "yes");
		assertArrayEquals(new Object[] { "Promo" }, (Object[]) fire(vip, false, new HashMap(), "ProfOuter"));
		assertArrayEquals(new Object[0], (Object[]) fire(request(null), false, new HashMap(), "ProfOuter"));
	}

	@Test
	void aRuleThatReentersItselfFails() {
		// ProfLoop calls itself, and the message names the rule on both sides.
		PersonalizationException e = assertThrows(PersonalizationException.class, () -> fire(request(null), false, new HashMap(), "ProfLoop"));
		assertTrue(e.getMessage().startsWith("Recursive rule invocation detected.  Rule ProfLoop is attempting to invoke ProfLoop"), e.getMessage());
	}

	@Test
	void preferencesStopAtTheFirstProfileAndIgnoreCase() throws Exception {
		// name abc with a 4 gives First. name x with a 4 gives Second. With a 3, nothing holds and
		// the result is an empty array.
		assertArrayEquals(new Object[] { "First" }, (Object[]) fire(request(null, "name", "abc", "a", "4"), false, new HashMap(), "ProfPrefs"));
		assertArrayEquals(new Object[] { "Second" }, (Object[]) fire(request(null, "name", "x", "a", "4"), false, new HashMap(), "ProfPrefs"));
		assertArrayEquals(new Object[0], (Object[]) fire(request(null, "name", "x", "a", "3"), false, new HashMap(), "ProfPrefs"));
	}

	@Test
	void malformedConditionFailsOrIsLogged() throws Exception {
		// Under throw, an empty operation attribute fails with this message; under log the same
		// rule returns Fallback as its first profile.
		PersonalizationException e = assertThrows(PersonalizationException.class, () -> fire(request(null), false, new HashMap(), "ProfBad"));
		assertTrue(e.getMessage().startsWith("Invalid rule xml.  Operation attribute cannot be the empty string."), e.getMessage());
		PersConfig.setString(PersConfig.EXCEPTION_HANDLING_KEY, "log");
		assertEquals("Fallback", ((Object[]) fire(request(null), false, new HashMap(), "ProfBad"))[0]);
	}
}
