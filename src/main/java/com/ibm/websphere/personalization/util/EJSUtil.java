package com.ibm.websphere.personalization.util;

import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Access to the naming service of the host.
 */
public class EJSUtil {

	private EJSUtil() { }

	/**
	 * @return a new initial context, or null when the host gives none
	 */
	public static InitialContext getInitialContext() {
		try {
			return new InitialContext();
		} catch (NamingException e) {
			return null;
		}
	}
}
