package com.ibm.websphere.personalization;

/**
 * A request object that can describe its request and session for tracing.
 */
public interface PznRequestObjectInfoInterface {

	public String getRequestInfo();

	public String getSessionInfo();
}
