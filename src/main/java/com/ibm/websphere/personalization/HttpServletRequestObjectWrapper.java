package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.ResourceContext;

import java.io.Serializable;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This is the Servlet implementation of PznRequestObjectInterface
 * 
 */

public class HttpServletRequestObjectWrapper implements 
	PznHttpRequestObjectInterface, PznRequestObjectInfoInterface, Serializable {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " +
		"(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	protected HttpServletRequest requestObject;
	/**
	 * Captured once with getSession(false), so this stays null when no session existed at
	 * construction time. A session created later by other code is not picked up, and this wrapper
	 * never creates one.
	 */
	protected HttpSession sessionObject;

	private static final Logger log = LogFactory.getLog(HttpServletRequestObjectWrapper.class);


	/**
	 * Construct a HttpServletRequestObjectWrapper.
	 * 
	 * @param reqObj The HttpServletRequest to wrap
	 *
	 */
	public HttpServletRequestObjectWrapper(HttpServletRequest reqObj) {

		if (log.isEntryExitEnabled()) {
			log.entering(HttpServletRequestObjectWrapper.class.getName(),"constructor",reqObj);
			// Logged only when entry/exit tracing is on, not when debug alone is enabled.
			log.debug("constructor","sro class name",reqObj.getClass().getName());
		}

		requestObject = reqObj;
		// This dereferences reqObj, so a wrapper as constructed never holds a null request.
		sessionObject = reqObj.getSession(false);

		if (log.isDebugEnabled()) 
			log.debug("constructor","sessionObject - after", sessionObject);
	}


	public HttpServletRequest getServletRequest() {
		return requestObject;
	}

	/**
	 * Get information about the <code>HttpServletRequest</code>
	 * which is what this wrapper wraps.
	 */
	public String getRequestInfo() {
		// Prefixes the wrapper's own toString, so the output identifies both the wrapper and the
		// request it wraps.
		return this + " base: " + requestObject;
	}

	/**
	 * Get information about the <code>HttpSession</code>
	 * which is what this wrapper wraps.
	 */
	public String getSessionInfo() {
		return this + " base: " + sessionObject;
	}

	
	/** 
	 * Return the value of a named request attribute or null
	 *
	 * @param name The name of the attribute value to obtain
	 *
	 * @return The current Object value of the attribute or null
	 */
	public Object getRequestAttribute(String name) {
		try {
			return requestObject.getAttribute(name);
		}
		catch (NullPointerException npe) {
			return null;
		}
	}

	
	/** 
	 * Set the value of a named request attribute
	 *
	 * @param name The name of the attribute
	 * @param value The value of the attribute
	 *
	 */
	public void setRequestAttribute(String name, Object value) {
	
		// Set the named attribute value in the request
		// Don't propagate exceptions, just ignore them
		try {
			requestObject.setAttribute(name, value);
		}
		catch (NullPointerException npe) {
			// ignore
		}
	}

	
	/** 
	 *	Remove the named request attribute
	 *
	 * @param name The name of the attribute to remove
	 */
	public void removeRequestAttribute(String name) {
		// Remove the named attribute from the request
		// Don't propagate exceptions, just ignore them
		try {
			requestObject.removeAttribute(name);
		}
		catch (NullPointerException npe) {
			// ignore
		}
	}

	
	/** 
	 * Return the names of all the named request attributes
	 *
	 * @return The enumeration of request attribute names
	 */
	public Enumeration getRequestAttributeNames() {
		Enumeration attrEnum;
		try {
			attrEnum = requestObject.getAttributeNames();
		}
		catch (NullPointerException npe) {
			// An empty enumeration rather than null, so callers can iterate without a null check.
			attrEnum = Collections.enumeration(new ArrayList());
		}

		return attrEnum;
	}

	
	/** 
	 *	Get the value of the named request parameter
	 *
 	 * @return The current String value of the parameter or null
	 */
	public String getRequestParameter(String key) {
		// Get the named value from the HTTP request parameters
		String param;
	
		try {
			param = requestObject.getParameter(key);
		}
		catch (NullPointerException npe) {
			param = null;
		}	
	
		return param;
	}

	/**
	 * Always fails, because servlet request parameters are read-only.
	 */
	public boolean setRequestParameter(String key, String value) {
		// NO equivalent - Can't set request parameter - read-only from servlet spec.
		// return failure always.
		return false;
	}

	/** 
	 * Return the names of all the named request parameters
	 *
	 * @return The enumeration of request parameter names
	 */
	public Enumeration getRequestParameterNames() {
		// Get the names of the HTTP request parameters
		Enumeration paramEnum;
	
		try {
			paramEnum = requestObject.getParameterNames();
		}
		catch (NullPointerException npe) {
			paramEnum = Collections.enumeration(new ArrayList());
		}	

		return paramEnum;
	}
	
	
	/** 
	 *	Get the value of the named request parameter values
	 *
 	 * @return The values of the parameter
	 */
	public String[] getRequestParameterValues(String key) {
		// Get the named values from the HTTP request parameters
		String[] param;
	
		try {
			param = requestObject.getParameterValues(key);
		}
		catch (NullPointerException npe) {
			// The container itself returns null for an absent parameter, so callers must handle
			// both null and an empty array.
			param = new String[0];
		}
	
		return param;
	}
	
	public boolean setRequestParameterValues(String key, String[] value) {
		// NO equivalent - Can't set request parameter - read-only from servlet spec.
		// return failure always.
		return false;
	}
	
	/** 
	 *	Get the value of the named session parameter
	 *
 	 * @return Returns the value of the named session attribute or null
	 */
	public Object getSessionAttribute(String key) {

		Object sessAttr = null;
 
		// Get the named value from the HTTP session if we can
		if (sessionObject != null) 
			try {
				sessAttr = sessionObject.getAttribute(key);
			}
			catch (NullPointerException npe) {
				sessAttr = null;
			}
		else { 
			// With no session this returns null and records only an exit trace.
			if (log.isEntryExitEnabled())
				 log.exiting(HttpServletRequestObjectWrapper.class.getName(),"getSessionAttribute(null return)");
		}

		return sessAttr;
	}


	/** 
	 *	Set the value of the named session parameter
	 *
	 * @param key The name of the parameter
	 * @param value The object to use as the value
	 *
	 */
	public boolean setSessionAttribute(String key, Object value) {

		boolean success = false;
	
		// Set the named value in the HTTP session parameter if we can
		if (sessionObject != null) {
			try {
				// success becomes true only after setAttribute returns. An invalidated session
				// throws IllegalStateException and leaves the result false.
				sessionObject.setAttribute(key, value);
				success = true;
			} catch (IllegalStateException ise) { //thrown if session has been invalidated
				// ignore
			} catch (NullPointerException npe) {
				// ignore
			}

		}
		
		return success;
	}



	/** 
	 *	Remove the named session parameter
	 *
	 * @param key The name of the parameter
	 */
	public void removeSessionAttribute(String key) {

		// Remove the value from named HTTP session parameter if we can
		if (sessionObject != null) 
			try {
				 sessionObject.removeAttribute(key);
			}
			catch (NullPointerException npe) {
				// just ignore it...
			}
	}

	
	/** 
	 *	Get the names of all the session parameters
	 *
	 * @return null if no session or an Enumeration of attribute names 
	 */
	public Enumeration getSessionAttributeNames() {

		// Get the HTTP session attribute names if we can
		if (sessionObject != null) 
			try {
				// When a session exists, any failure yields an empty enumeration. With no session
				// the method returns null, so callers must check for both.
				return sessionObject.getAttributeNames();
			}
			catch (NullPointerException npe) {
				return Collections.enumeration(new ArrayList());
			}
		else {
			if (log.isDebugEnabled()) 
				log.debug("getSessionAttributeNames","sessionObject is null");
			return null;
		}
	}

	
	/** 
	 *	Obtain the name of the currently authenticated user
	 *
	 * @return userName
	 */
	public String getRemoteUser() {
		// Unlike the attribute accessors, this and the other request getters below catch nothing,
		// so exceptions from the request reach the caller.
		return requestObject.getRemoteUser();
	}
	
	
	public boolean setRemoteUser(String user) {
		// NO equivalent - Can't set remote user
		// return failure always.
		return false;
	}
	
	/**
	 * Returns the locale under which the user is requesting. This allows 
	 * the rule to tailor the response for different locales
	 * 
	 * @return java.util.Locale
	 */
	public Locale getLocale() {
		return requestObject.getLocale();
	}
	public boolean setLocale(Locale locale) {
		// NO equivalent - Can't set locale
		// return failure always.
		return false;
	}
    
	/**
	 * Returns the context path of the request
	 * @return the context path
	 */
	public String getContextPath() {
		return requestObject.getContextPath();
	}
	public boolean setContextPath(String contextPath) {
		// NO equivalent - Can't set context path
		// return failure always.
		return false;
	}


	/** 
	 *	Obtain the array of <code>Cookie</code>s available in this request 
	 *
	 * @return array of Cookies
	 */
	public Cookie[] getCookies() {
		// Per the servlet API, this is null when the request carries no cookies.
		return requestObject.getCookies();
	}
	

	/** 
	 *	Add a <code>Cookie</code> to the request
	 *
	 * @param cookie the <code>Cookie</code> to add
	 * 
	 * @return boolean success
	 */
	public boolean addCookie(Cookie cookie) {
		// NO equivalent - Cannot add a Cookie since the req is already generated
		// return failure always.
		return false;	
	}


	/** 
	 *	Retrieve the named <code>Cookie</code>
	 *
	 * @param name the <code>Cookie</code> name
	 * 
	 * @return the named <code>Cookie</code> or null
	 */
	public Cookie getCookie(String name) {
		
		Cookie[] allCookies = requestObject.getCookies();
		if (allCookies != null) {
			for (int i = 0; i < allCookies.length; i++) {
			   // An exact, case-sensitive match where the first cookie wins among duplicates. A
			   // null name matches nothing.
			   if (allCookies[i].getName().equals(name)) 
				   return allCookies[i];	
			}
		}
		
		return null;		
	}

	public ResourceContext getResourceContext() {
		// Read from the session, so this is null when there was no session at construction. A
		// different type stored under this key raises ClassCastException.
		return (ResourceContext) getSessionAttribute("pzn.resource.context");		
	}


	/** 
	 *	Obtain the remote host which sent this request - a proxy server or browser
	 *
	 * @return string with the host name or the remote IP address 
	 */
	public String getRemoteHost() {
	 	return requestObject.getRemoteHost(); 
	}


	/** 
	 *	Obtain the server name used to request this request - used server to handle the request
	 *
	 * @return string with the server name
	 */
	public String getServerName() {
	 	return requestObject.getServerName(); 
	}


	/** 
	 *	Obtain the user principal name for this request
	 *
	 * @return string with user principal, or null
	 */
	public String getUserPrincipal() {
		String principal = null;
	 	// Null for an unauthenticated request, which makes the method return null.
	 	Principal userPrincipal =  requestObject.getUserPrincipal();
		if (userPrincipal != null)
			principal = userPrincipal.getName();
	 	return principal; 
	}

	/**
	 *	Set the user principal for this request
	 *
		*/
	public boolean setUserPrincipal(String principal) {
		// NO equivalent - Cannot set the user principal
 		// return failure always.
		return false;
	}

}
