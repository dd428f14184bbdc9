/*
 * Tests scheduled event runs through PznRuleTask against the SMTP server of MailServers. UsersRule
 * is the events' user rule: it turns each user element of its rule XML into a mocked Resource
 * whose id is the element's id attribute. The tests expect one mail for each listed user, and none
 * when the rule yields nothing.
 */
package com.ibm.websphere.personalization.scheduler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.icegreen.greenmail.util.GreenMailUtil;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.rules.PznXMLInterpreter;
import com.ibm.websphere.personalization.rules.email.MailServers;

import java.util.Map;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PznRuleTaskTest {

	/**
	 * The user rule of the test events: a Resource for each user element of the rule, whose id
	 * is the element's id.
	 */
	public static class UsersRule extends PznXMLInterpreter {
		/**
		 * Counts evaluateXML calls across all instances. It is static so a test can read it, and
		 * it is reset before use.
		 */
		static int fired;

		public Object[] evaluateXML(RequestContext context, Map map, Map contextMap) {
			fired++;
			NodeList users = getRuleElement().getElementsByTagName("user");
			// With no user elements the result array is empty, which is the case that must send
			// nothing.
			Object[] results = new Object[users.getLength()];
			for (int i = 0; i < results.length; i++) {
				Resource user = mock(Resource.class);
				when(user.getId()).thenReturn(((Element) users.item(i)).getAttribute("id"));
				results[i] = user;
			}
			return results;
		}
	}

	@BeforeEach
	void servers() throws Exception {
		MailServers.reset();
	}

	@Test
	void eventMailsEachUserOfItsUserRule() throws Exception {
		new PznRuleTask().runTask("EventMail");
		assertEquals(2, MailServers.SMTP.getReceivedMessages().length);
		for (String user : new String[] { "ann@users.test", "bob@users.test" }) {
			MimeMessage[] mine = MailServers.SMTP.getReceivedMessagesForDomain(user);
			assertEquals(1, mine.length, user);
			// The echoed query holds the event's list parameter followed by the recipient's id.
			assertTrue(GreenMailUtil.getBody(mine[0]).contains("list=weekly&pzn.emailRecipient=" + user));
		}
	}

	@Test
	void userRuleWithNoResultsSendsNothing() throws Exception {
		UsersRule.fired = 0;
		new PznRuleTask().runTask("EventNobody");
		// The rule must fire exactly once even though it yields no users.
		assertEquals(1, UsersRule.fired);
		assertEquals(0, MailServers.SMTP.getReceivedMessages().length);
	}
}
