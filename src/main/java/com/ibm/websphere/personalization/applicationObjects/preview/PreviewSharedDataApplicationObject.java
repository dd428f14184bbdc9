/*
 * Keeps shared-data writes in a per-instance Hashtable instead of the portal shared session. init
 * must run first, because it creates the table after the superclass registers the object. Reads
 * check the table and then the shared session, while keys, put and remove touch only the table.
 */
package com.ibm.websphere.personalization.applicationObjects.preview;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.applicationObjects.SharedDataApplicationObject;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.util.Enumeration;
import java.util.Hashtable;

public class PreviewSharedDataApplicationObject extends SharedDataApplicationObject {
	private static final long serialVersionUID = 1L;

	private static final Logger log = LogFactory
			.getLog(PreviewSharedDataApplicationObject.class);
	private static final String className = PreviewSharedDataApplicationObject.class
			.getName();

	private Hashtable<String, Object> attributes;
	
	public void init(RequestContext context) {
		super.init(context);
		// storage for temp attributes that are not persisted
		attributes = new Hashtable<String, Object>();
	}

	public Object get(String key) {
		if (log.isEntryExitEnabled()) {
			log.entering(className, "get", new Object[] { key });
		}

		Object ret = attributes.get(key);
		// A local value shadows the session one: after put("k","a"), get("k") returns "a" even if
		// the session holds __pzn__.k.
		if (ret == null) {
			ret = super.get(key);
		}

		if (log.isEntryExitEnabled()) {
			log.exiting(className, "get", ret);
		}
		return ret;
	}

	public Enumeration<String> keys() {
		// Keys held only in the shared session can be read through get but are not listed here.
		return attributes.keys();
	}

	public void put(String key, Object value) {
		if (log.isEntryExitEnabled()) {
			log.entering(className, "put", new Object[] { key, value });
		}

		attributes.put(key, value);

		if (log.isEntryExitEnabled()) {
			log.exiting(className, "put", "");
		}
	}

	public void remove(String key) {
		if (log.isEntryExitEnabled()) {
			log.entering(className, "remove", new Object[] { key });
		}

		// Removing a local key exposes any shared-session value for that key on the next get.
		this.attributes.remove(key);

		if (log.isEntryExitEnabled()) {
			log.exiting(className, "remove", "");
		}
	}
}
