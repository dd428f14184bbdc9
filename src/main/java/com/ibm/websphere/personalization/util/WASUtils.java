package com.ibm.websphere.personalization.util;

/**
 * Facts of the application server's single sign-on.
 */
public class WASUtils {

	private WASUtils() { }

	/**
	 * @return the cookie prefix of the LTPA token
	 */
	public static String getLtpaTokenPrefix() {
		return "LtpaToken2=";
	}
}
