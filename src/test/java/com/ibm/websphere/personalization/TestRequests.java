package com.ibm.websphere.personalization;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Servlet requests and sessions for tests: Mockito mocks whose attributes live in maps, and the
 * way the portal fires a rule for them.
 */
public class TestRequests {

	/** The folder of the test workspace. */
	public static final String WORKSPACE = "src/test/resources/workspace";

	/**
	 * @return a session whose attributes live in a map
	 */
	public static HttpSession session() {
		HttpSession session = mock(HttpSession.class);
		Map attributes = new HashMap();
		when(session.getAttribute(anyString())).thenAnswer(i -> attributes.get(i.getArgument(0)));
		when(session.getAttributeNames()).thenAnswer(i -> Collections.enumeration(attributes.keySet()));
		doAnswer(i -> attributes.put(i.getArgument(0), i.getArgument(1))).when(session).setAttribute(anyString(), any());
		doAnswer(i -> attributes.remove(i.getArgument(0))).when(session).removeAttribute(anyString());
		return session;
	}

	/**
	 * @param session the request's session, or null
	 * @param parameters name, value, name, value …
	 * @return a request whose attributes live in a map
	 */
	public static HttpServletRequest request(HttpSession session, String... parameters) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		Map attributes = new HashMap();
		for (int i = 0; i < parameters.length; i += 2)
			when(request.getParameter(parameters[i])).thenReturn(parameters[i + 1]);
		when(request.getAttribute(anyString())).thenAnswer(i -> attributes.get(i.getArgument(0)));
		doAnswer(i -> attributes.put(i.getArgument(0), i.getArgument(1))).when(request).setAttribute(anyString(), any());
		when(request.getSession(false)).thenReturn(session);
		when(request.getSession()).thenReturn(session);
		when(request.getSession(true)).thenReturn(session);
		return request;
	}

	/**
	 * Fires a rule of the default collection as the portal does.
	 */
	public static Object fire(HttpServletRequest request, boolean preview, Map map, String ruleName) throws Exception {
		PersConfig.setString(PersConfig.RULES_WORKSPACE_KEY, WORKSPACE);
		RequestContext context = new RequestContext(new HttpServletRequestObjectWrapper(request));
		context.setPreviewMode(preview);
		RuleExecutorRuntime executor = new RuleExecutorRuntime();
		map.put("ibmpersonalization:scopeId", "");
		map.put("ibmpersonalization:ruleExecutor", executor);
		return executor.fire(context, map, ruleName);
	}
}
