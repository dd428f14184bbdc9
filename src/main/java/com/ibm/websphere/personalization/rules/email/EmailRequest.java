/*
 * Collects, for one rule and one user, the sender, three recipient lists, subject and body URL
 * through setters, and then send hands the filled request and its context to EmailDispatcher. Any
 * failure other than a PersonalizationException is wrapped in one that names the rule. The
 * security accessors read the signed-in user and the LtpaToken2 cookie from the context's request
 * object, so they need a context that has one. The contents, content type and sent flag are only
 * stored here, and toString shows the flag.
 */
package com.ibm.websphere.personalization.rules.email;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.PznRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.servlet.http.Cookie;

/**
 * One personalized e-mail that an e-mail rule builds for one user: its addresses, subject and the
 * URL that its body is read from.
 */
public class EmailRequest {

	private static final Logger log = LogFactory.getLog(EmailRequest.class);
	private final String ruleName;
	private final String userId;
	private final RequestContext context;
	/**
	 * One list per recipient type, each keeping addresses in the order they were added; the same
	 * address added twice is kept twice.
	 */
	private final ArrayList[] recipients = { new ArrayList(), new ArrayList(), new ArrayList() };
	private InternetAddress from;
	private String subject;
	private URL bodyURL;
	private String mailContents;
	private String mailContentType;
	private boolean sent;

	private EmailRequest(String ruleName, String userId, RequestContext context) {
		this.ruleName = ruleName;
		this.userId = userId;
		this.context = context;
	}

	/**
	 * @return a new request of the rule for the user
	 */
	public static EmailRequest getEmailRequest(String ruleName, String userId, RequestContext context) {
		return new EmailRequest(ruleName, userId, context);
	}

	/**
	 * @param type 0 to, 1 cc, 2 bcc
	 */
	public void addRecipient(InternetAddress address, int type) {
		// A type other than 0, 1 or 2 throws ArrayIndexOutOfBoundsException, and the address is
		// not stored.
		recipients[type].add(address);
	}

	public InternetAddress[] getTo() {
		// Copies the list into a new array, so an empty list gives an empty array, never null.
		return (InternetAddress[]) recipients[0].toArray(new InternetAddress[0]);
	}

	public InternetAddress[] getcc() {
		return (InternetAddress[]) recipients[1].toArray(new InternetAddress[0]);
	}

	public InternetAddress[] getbcc() {
		return (InternetAddress[]) recipients[2].toArray(new InternetAddress[0]);
	}

	public void setFrom(String address) throws AddressException {
		// Strict parsing: an address that InternetAddress rejects throws AddressException, and the
		// previous sender stays in place.
		from = new InternetAddress(address, true);
	}

	public InternetAddress getFrom() {
		return from;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getSubject() {
		return subject;
	}

	public void setBodyURL(String url) throws MalformedURLException {
		bodyURL = new URL(url);
	}

	public URL getBodyURL() {
		return bodyURL;
	}

	/**
	 * @return the user the body is read for
	 */
	public String getBodyUserId() {
		return userId;
	}

	public String getMailContents() {
		return mailContents;
	}

	public void setMailContent(String mailContents) {
		this.mailContents = mailContents;
	}

	public String getMailContentType() {
		return mailContentType;
	}

	public void setMailContentType(String mailContentType) {
		this.mailContentType = mailContentType;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

	/**
	 * @return the request's LtpaToken2 cookie, or null
	 */
	public String getLtpaToken() {
		Cookie cookie = request().getCookie("LtpaToken2");
		return cookie == null ? null : cookie.getValue();
	}

	/**
	 * @return whether a user signed in to the request
	 */
	public boolean isAuthenticated() {
		return request().getRemoteUser() != null;
	}

	public String getSecurityUserId() {
		return request().getRemoteUser();
	}

	private PznRequestObjectInterface request() {
		return context.getPznRequestObjectInterface();
	}

	/**
	 * Reads the body and, unless the context previews, sends the message.
	 */
	public void send() throws PersonalizationException {
		if (log.isEntryExitEnabled())
			log.entering(EmailRequest.class.getName(), "send", this);
		try {
			// A new dispatcher is made on each call and gets this request itself, so it sees every
			// field set up to now.
			new EmailDispatcher().send(this, context);
		} catch (PersonalizationException e) {
			// Rethrown as it is, so its own message is kept instead of being wrapped a second
			// time.
			throw e;
		} catch (Exception e) {
			// Any other exception is wrapped, with the rule name as the message argument and the
			// original as the cause.
			throw new PersonalizationException("The e-mail of rule {0} could not be sent", new String[] { ruleName }, e);
		}
		// Reached only when sending did not throw, so a failed send logs an entry without an exit.
		if (log.isEntryExitEnabled())
			log.exiting(EmailRequest.class.getName(), "send");
	}

	public String toString() {
		return "EmailRequest " + ruleName + " for " + userId + (sent ? " (sent)" : "");
	}
}
