package com.ibm.websphere.personalization;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;

/**
 * A request object with no servlet behind it, as a scheduled task uses: its attributes and
 * session are kept in memory.
 */
public class PznPortletRequestObjectImplementor implements PznRequestObjectInterface {

	private final Map attributes = new HashMap();
	private final Map session = new HashMap();

	public Object getRequestAttribute(String name) {
		return attributes.get(name);
	}

	public void setRequestAttribute(String name, Object value) {
		attributes.put(name, value);
	}

	/**
	 * @return null: a request that no servlet made carries no parameters
	 */
	public String getRequestParameter(String key) {
		return null;
	}

	public Object getSessionAttribute(String key) {
		return session.get(key);
	}

	public boolean setSessionAttribute(String key, Object value) {
		session.put(key, value);
		return true;
	}

	/**
	 * @return null: no user has signed in to a request that no servlet made
	 */
	public String getRemoteUser() {
		return null;
	}

	public Cookie getCookie(String name) {
		return null;
	}
}
