package com.ibm.websphere.personalization.rules.email;

import com.ibm.websphere.personalization.PersonalizationException;

/**
 * An e-mail could not be built or sent.
 */
public class EmailException extends PersonalizationException {

	public EmailException(String message) {
		super(message);
	}
}
