/*
 * Stand-in for the portal server that hosts the personalization runtime: it serves HTTP on
 * localhost through an embedded Jetty, gives each request a session and the portal's shared
 * session attribute, creates the visitor's device and referrer objects, fires a rule (and a
 * page's post-filter on its resources) or runs an event for the request as a portal page would,
 * and binds the mail session in JNDI.
 */
package portal;

import com.ibm.websphere.personalization.HttpServletRequestObjectWrapper;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.RuleExecutorRuntime;
import com.ibm.websphere.personalization.applicationObjects.DeviceApplicationObject;
import com.ibm.websphere.personalization.applicationObjects.ReferrerApplicationObject;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.rules.PostFilterActionInterpreter;
import com.ibm.websphere.personalization.rules.RuleResultSet;
import com.ibm.websphere.personalization.scheduler.PznRuleTask;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.mail.Session;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.jndi.NamingUtil;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * One servlet: <code>?rule=Name[&amp;collection=Name][&amp;preview=true]</code> fires a rule and
 * writes each result on a line (a Resource as its id), with <code>&amp;filter=Name</code> after
 * passing its resources through that post-filter rule; <code>?event=Name</code> runs an event.
 * System properties: <code>portal.port</code> (8090), <code>portal.smtpPort</code> (3025, the SMTP
 * server on localhost) and <code>portal.workspace</code> (the rules workspace; unset keeps the
 * configured one).
 */
public class StandInPortal extends HttpServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Binds the mail session, sets the workspace and serves until stopped.
	 */
	public static void main(String[] args) throws Exception {
		String workspace = System.getProperty("portal.workspace");
		if (workspace != null)
			PersConfig.setString(PersConfig.RULES_WORKSPACE_KEY, workspace);

		Properties mail = new Properties();
		mail.put("mail.smtp.host", "localhost");
		mail.put("mail.smtp.port", System.getProperty("portal.smtpPort", "3025"));
		System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory");
		NamingUtil.bind(new InitialContext(), PersConfig.getString(PersConfig.EMAIL_SESSION_JNDI_NAME), Session.getInstance(mail));

		Server server = new Server(new InetSocketAddress(InetAddress.getLoopbackAddress(),
			Integer.parseInt(System.getProperty("portal.port", "8090"))));
		ServletContextHandler handler = new ServletContextHandler(ServletContextHandler.SESSIONS);
		handler.addServlet(new ServletHolder(new StandInPortal()), "/*");
		server.setHandler(handler);
		server.start();
		server.join();
	}

	/**
	 * Fires the rule or runs the event that the request names.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
		response.setContentType("text/plain");
		response.setCharacterEncoding("UTF-8");
		try {
			String rule = request.getParameter("rule");
			String event = request.getParameter("event");
			if (rule != null) {
				Object result = fire(request, rule);
				Object[] results = result instanceof Object[] ? (Object[]) result : new Object[] { result };
				PrintWriter out = response.getWriter();
				for (int i = 0; i < results.length; i++) {
					if (results[i] != null)
						out.println(results[i] instanceof Resource ? ((Resource) results[i]).getId() : results[i]);
				}
			} else if (event != null) {
				new PznRuleTask().runTask(event);
				response.getWriter().println("ran " + event);
			} else {
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
				response.getWriter().println("name a rule or an event");
			}
		} catch (Exception e) {
			e.printStackTrace();
			response.resetBuffer();
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.getWriter().println(e);
		}
	}

	/**
	 * Sets up the request as the portal does for each visitor and fires the rule.
	 */
	private Object fire(HttpServletRequest request, String rule) throws Exception {
		HttpSession session = request.getSession(true);
		request.setAttribute("com.ibm.wps.engine.internal.session", session);
		RequestContext context = new RequestContext(new HttpServletRequestObjectWrapper(request));
		context.setPreviewMode("true".equals(request.getParameter("preview")));

		DeviceApplicationObject device = new DeviceApplicationObject();
		device.init(context);
		device.setGeolocation(request);
		ReferrerApplicationObject referrer = new ReferrerApplicationObject();
		referrer.init(context);
		referrer.setReferrer(request.getHeader("Referer"));
		if (context.isPreviewMode()) // the rules then create the preview variant of the render parameters
			request.removeAttribute("pzn.publicRenderParam");

		RuleExecutorRuntime executor = new RuleExecutorRuntime();
		Map map = new HashMap();
		map.put("ibmpersonalization:scopeId", "");
		map.put("ibmpersonalization:ruleExecutor", executor);
		Object result = executor.fire(context, map, request.getParameter("collection"), rule);
		String filter = request.getParameter("filter");
		if (filter == null)
			return result;
		// A page's post-filter: the rule's resources are what the filter rule filters
		RuleResultSet toFilter = new RuleResultSet();
		for (int i = 0; i < ((Object[]) result).length; i++)
			toFilter.add((Resource) ((Object[]) result)[i]);
		map.put(PostFilterActionInterpreter.RESULTS_TO_FILTER, toFilter);
		return executor.fire(context, map, request.getParameter("collection"), filter);
	}
}
