package com.ibm.websphere.personalization.utils;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The public render parameters of a visitor, as RenderParameterApplicationObject loads it by name:
 * kept in one table in the HTTP session, so that later requests of the session read them, or in
 * a table of this instance when there is no request. Values are String arrays; a String put is
 * kept as an array of one.
 */
public class PublicRenderParameterHelper implements Resource {
	private static final Logger log = LogFactory.getLog(PublicRenderParameterHelper.class);

	/**
	 * The session attribute that holds the table.
	 */
	private static final String SESSION_KEY = PublicRenderParameterHelper.class.getName();

	private Hashtable parameters;

	/**
	 * @param request the request whose session keeps the parameters (created if needed), or null
	 */
	public PublicRenderParameterHelper(HttpServletRequest request) {
		if (log.isEntryExitEnabled())
			log.entering(PublicRenderParameterHelper.class.getName(), "PublicRenderParameterHelper", request);
		if (request != null) {
			HttpSession session = request.getSession();
			parameters = (Hashtable) session.getAttribute(SESSION_KEY);
			if (parameters == null) {
				parameters = new Hashtable();
				session.setAttribute(SESSION_KEY, parameters);
			}
		} else {
			parameters = new Hashtable();
		}
		if (log.isEntryExitEnabled())
			log.exiting(PublicRenderParameterHelper.class.getName(), "PublicRenderParameterHelper");
	}

	public String getId() {
		return null;
	}

	/**
	 * @return the String[] stored for the key, or null
	 */
	public Object get(String key) {
		return parameters.get(key);
	}

	/**
	 * Keeps a String as a one-element String[], anything else as given.
	 */
	public void put(String key, Object value) {
		parameters.put(key, value instanceof String ? new String[] { (String) value } : value);
	}

	public void remove(String key) {
		parameters.remove(key);
	}

	public Enumeration keys() {
		return parameters.keys();
	}
}
