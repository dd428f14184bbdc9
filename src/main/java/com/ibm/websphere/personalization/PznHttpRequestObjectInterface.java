package com.ibm.websphere.personalization;

import javax.servlet.http.HttpServletRequest;

/**
 * A request object with a servlet request behind it.
 */
public interface PznHttpRequestObjectInterface extends PznRequestObjectInterface {

	public HttpServletRequest getServletRequest();
}
