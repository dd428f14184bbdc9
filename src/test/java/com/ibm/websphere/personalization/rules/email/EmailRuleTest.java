/*
 * Tests the e-mail rule path against the SMTP and body servers that MailServers starts. Each test
 * fires a named rule from the test workspace through fire, which sets the remote user to ann and
 * adds one extra body parameter. Send mode checks the delivered headers and the HTML body. Preview
 * mode checks that the body is read and nothing is sent. The failure cases check the exception
 * messages, and readBody is checked to close its stream.
 */
package com.ibm.websphere.personalization.rules.email;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.when;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.TestRequests;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashMap;

import javax.mail.Message.RecipientType;
import javax.mail.internet.MimeMessage;
import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EmailRuleTest {

	/**
	 * Empties the mailboxes before each test, so the message counts start at zero.
	 */
	@BeforeEach
	void servers() throws Exception {
		MailServers.reset();
	}

	/** Fires the rule for remote user ann, with one extra body parameter. */
	private static Object[] fire(boolean preview, String rule) throws Exception {
		HttpServletRequest request = TestRequests.request(TestRequests.session());
		// when only works on a Mockito mock, so the request built by TestRequests must be one.
		when(request.getRemoteUser()).thenReturn("ann");
		HashMap extra = new HashMap();
		extra.put("offer", "spring");
		// The rule reads this attribute and appends each of its entries to the body URI's query.
		request.setAttribute("pzn.email.jsp.extra.parameters", extra);
		return (Object[]) TestRequests.fire(request, preview, new HashMap(), rule);
	}

	@Test
	void emailRuleSendsOneMessage() throws Exception {
		fire(false, "MailAll");
		MimeMessage[] copies = MailServers.SMTP.getReceivedMessages();
		// GreenMail keeps one copy for each envelope recipient, and all the copies share the same
		// headers.
		assertEquals(5, copies.length, "one copy per recipient: to, 2 cc, 2 bcc");
		MimeMessage message = copies[0];
		assertEquals("[to@to.test]", Arrays.toString(message.getRecipients(RecipientType.TO)));
		assertEquals("[c1@cc.test, c2@cc.test]", Arrays.toString(message.getRecipients(RecipientType.CC)));
		// JavaMail does not write the Bcc header into the sent message, so no copy lists the bcc
		// recipients.
		assertNull(message.getRecipients(RecipientType.BCC));
		assertEquals("[shop@from.test]", Arrays.toString(message.getFrom()));
		assertEquals("Spring offers", message.getSubject());
		assertTrue(message.getContentType().startsWith("text/html"));
		String body = GreenMailUtil.getBody(message);
		// The /body handler echoes the query string, so the recipient and the extra parameter show
		// up in the body text.
		assertTrue(body.contains("pzn.emailRecipient=ann") && body.contains("offer=spring"), body);
	}

	@Test
	void previewReadsTheBodyAndSendsNothing() throws Exception {
		// In preview mode the first result is the EmailRequest, holding the body that was read but
		// not sent.
		EmailRequest request = (EmailRequest) fire(true, "MailAll")[0];
		assertTrue(request.getMailContents().contains("pzn.emailRecipient=ann"));
		assertEquals(0, MailServers.SMTP.getReceivedMessages().length);
	}

	@Test
	void badAddressAndNonTextBodyFail() {
		assertTrue(assertThrows(PersonalizationException.class, () -> fire(false, "MailBadAddress"))
			.getMessage().startsWith("Invalid recipient email address"));
		// MailServers serves /image as image/png, so the dispatcher rejects the body as not text.
		assertEquals("The email body must be text based. image/png is not supported.",
			assertThrows(EmailException.class, () -> fire(false, "MailImage")).getMessage());
	}

	@Test
	void readBodyClosesTheStream() throws Exception {
		// A one-element array, so the anonymous stream can record that it was closed.
		boolean[] closed = { false };
		URLConnection connection = new URLConnection(new URL("http://localhost/")) {
			// A no-op connect, so no network connection is made.
			public void connect() {
			}

			public InputStream getInputStream() {
				return new ByteArrayInputStream("hi".getBytes()) {
					public void close() {
						closed[0] = true;
					}
				};
			}
		};
		// The expected value shows that readBody ends each line it reads with a newline, so "hi"
		// becomes "hi\n".
		assertEquals("hi\n", new EmailDispatcher().readBody(connection));
		assertTrue(closed[0]);
	}
}
