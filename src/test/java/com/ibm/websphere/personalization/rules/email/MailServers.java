package com.ibm.websphere.personalization.rules.email;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.TestRequests;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.eclipse.jetty.jndi.NamingUtil;

/**
 * What the e-mail tests talk to, started once for the JVM, as EmailDispatcher looks its mail
 * session up once: GreenMail on a free localhost port, its session bound in Jetty's JNDI under
 * email.session.jndiName, and an HTTP server on 127.0.0.1:18925 (the port of the test rules'
 * bodyURI) whose /body is HTML echoing its query and whose /image is no text.
 */
public class MailServers {

	public static final GreenMail SMTP = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

	static {
		try {
			SMTP.start();
			System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "org.eclipse.jetty.jndi.InitialContextFactory");
			NamingUtil.bind(new InitialContext(), PersConfig.getString(PersConfig.EMAIL_SESSION_JNDI_NAME), SMTP.getSmtp().createSession());
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 18925), 0);
			http.createContext("/", exchange -> {
				byte[] body = ("<p>Hello " + exchange.getRequestURI().getQuery() + "</p>").getBytes(StandardCharsets.UTF_8);
				boolean text = exchange.getRequestURI().getPath().equals("/body");
				exchange.getResponseHeaders().set("Content-Type", text ? "text/html; charset=UTF-8" : "image/png");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			});
			http.start();
		} catch (Exception e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * Starts the servers once, empties the mailboxes and points the repository at the test
	 * workspace.
	 */
	public static void reset() throws Exception {
		SMTP.purgeEmailFromAllMailboxes();
		PersConfig.setString(PersConfig.RULES_WORKSPACE_KEY, TestRequests.WORKSPACE);
	}
}
