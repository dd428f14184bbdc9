/*
 * Carries a message with placeholders such as {0}, its arguments and a cause, all passed unchanged
 * to PersonalizationException.
 */
package com.ibm.websphere.personalization.service;

import com.ibm.websphere.personalization.PersonalizationException;

/**
 * A service could not be had.
 */
public class ServiceException extends PersonalizationException {

	public ServiceException(String message, String[] args, Throwable cause) {
		super(message, args, cause);
	}
}
