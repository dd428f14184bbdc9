package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.PznHttpRequestObjectInterface;
import com.ibm.websphere.personalization.PznRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.applicationObjects.preview.PreviewSharedDataApplicationObject;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.PreviewObjectCreator;
import com.ibm.websphere.personalization.resources.Resource;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpSession;

/*
 * Application Object to represent shared session data between the 
 * scope of the portal session and a portlet session.  
 * <p>
 * The property pzn.sharedData is the application object which represents
 * this shared data.
 * </p>
 * <p>
 * Example: <code>${pzn.sharedData.key1}</code>
 * </p>
 */
public class SharedDataApplicationObject extends DynamicApplicationObject implements
		SelfInitializingApplicationObject, Resource, PreviewObjectCreator {
	private static final long serialVersionUID = 1L;
	/**
	 * Keeps this object's entries apart from other shared-session attributes. Key "key1" is stored
	 * as "__pzn__.key1", and keys() strips paramPrefixLen (8) characters to recover "key1".
	 */
	private static final String paramPrefix = "__pzn__.";
	private static final int paramPrefixLen = paramPrefix.length();

	private static final Logger log =
		LogFactory.getLog(SharedDataApplicationObject.class);
	private static final String className =
		SharedDataApplicationObject.class.getName();

	private HttpSession sharedSession;	// portal shared session

	/**
	 * Called when this application object is first initialized.
	 *
	 * @param context the render context
	 */
	public void init(RequestContext context) {
		super.init(context);
		// Only registers under pzn.sharedData; nothing is built here, because the shared session
		// is located lazily on first access.
		context.setPortletAttribute("pzn.sharedData", this);
	}

	/**
	 * Creates a preview object backed by local attributes
	 */
	public Resource createProfileObject(String name, RequestContext context) {
		Resource profileObject = new PreviewSharedDataApplicationObject();
		((PreviewSharedDataApplicationObject) profileObject).init(context);
		return profileObject;
	}

	/**
	 * Looks up an attribute by key
	 *
	 * @param key the attribute key
	 * @return the object value for the specified key or null if it isn't
	 */
	public Object get(String key) {
		if (log.isEntryExitEnabled()) {
			log.entering(className, "get", new Object[] { key });
		}

		Object ret = null;

		// With no shared session this returns null. String concatenation turns a null key into the
		// attribute "__pzn__.null".
		HttpSession sharedSession = getSharedSession();
		if (sharedSession != null) {
			ret = sharedSession.getAttribute(paramPrefix + key);
			if (ret == null && log.isDebugEnabled()) {
				log.debug("get", "Attribute '" + key + "' not found");			
			}
		}
		
		if (log.isEntryExitEnabled()) {
			log.exiting(className, "get", ret);
		}
		return ret;
	}

	public Enumeration keys() {
		if (log.isEntryExitEnabled()) {
			log.entering(className, "keys");
		}

		// A snapshot copied into a set: later session changes are not reflected, and the order is
		// unspecified. Empty when no shared session exists.
		Set keys = new HashSet();
		HttpSession sharedSession = getSharedSession();
		if (sharedSession != null) {
			Enumeration i = sharedSession.getAttributeNames();
			while (i.hasMoreElements()) {
				String key = (String)i.nextElement();
				// Attributes without the prefix belong to others and are skipped.
				if (key.startsWith(paramPrefix)) {
					keys.add(key.substring(paramPrefixLen));
				}
			}

			if (log.isDebugEnabled()) {
				log.debug("keys", "Shared data keys: " + keys);
			}
		}

		Enumeration keyEnum = Collections.enumeration(keys);

		if (log.isEntryExitEnabled()) {
			log.exiting(className, "keys");
		}

		return keyEnum;
	}

	/**
	 * Sets a new object value
	 *
	 * @param key the attribute key
	 * @param value the value of the attribute
	 */
	public void put(String key, Object value) {
		if (log.isEntryExitEnabled()) {
			log.entering(className, "put", new Object[] { key, value });
		}

		HttpSession sharedSession = getSharedSession();
		// Without a shared session the write is dropped silently.
		if (sharedSession != null) {
			sharedSession.setAttribute(paramPrefix + key, value);
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(className, "put");
		}
	}

	/**
	 * Removes an object value
	 *
	 * @param key the attribute key
	 */
	public void remove(String key) {
		if (log.isEntryExitEnabled()) {
			log.entering(className, "remove", new Object[] { key });
		}

		HttpSession sharedSession = getSharedSession();
		if (sharedSession != null) {
			sharedSession.removeAttribute(paramPrefix + key);
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(className, "remove");
		}
	}

	/*
	 * Returns the shared session object, read once from the
	 * com.ibm.wps.engine.internal.session request attribute and cached.
	 */
	private HttpSession getSharedSession() {
		// Only a found session is cached; a null result is looked up again on every call. Once
		// found, the same session serves this object for the rest of its life.
		if (sharedSession == null) {
			if (this.context != null) {
				PznRequestObjectInterface req =
					context.getPznRequestObjectInterface();
				if (req != null
					&& req instanceof PznHttpRequestObjectInterface) {
					sharedSession =
						(HttpSession) ((PznHttpRequestObjectInterface) req)
							.getServletRequest().getAttribute(
							"com.ibm.wps.engine.internal.session");
				}
			}

			if (sharedSession == null && log.isDebugEnabled()) {
				log.debug("getSharedSession", "Failed to find shared session object");
			}
		}
		return sharedSession;
	}
}
