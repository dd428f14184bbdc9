package com.ibm.websphere.personalization;

import javax.servlet.http.Cookie;

/**
 * The request that rules run for: its attributes, parameters, session and user.
 */
public interface PznRequestObjectInterface {

	public Object getRequestAttribute(String name);

	public void setRequestAttribute(String name, Object value);

	public String getRequestParameter(String key);

	public Object getSessionAttribute(String key);

	public boolean setSessionAttribute(String key, Object value);

	public String getRemoteUser();

	public Cookie getCookie(String name);
}
