package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;

import java.util.Enumeration;

/**
 * Base class for dynamic application objects.
 * Users can inherit from this class to implement dynamic application objects.
 */
public abstract class DynamicApplicationObject implements SelfInitializingApplicationObject, Resource {
	/** Logger */
	private static final Logger log = LogFactory.getLog(DynamicApplicationObject.class);

	/** Request context */
	RequestContext context;

	/**
	 * Set the request context.
	 * 
	 * @param context Request context
	 */
	@Override
	public void init(RequestContext context) {
		// The context is kept in a field with package access, for use by subclasses in this
		// package.
		this.context = context;
	}

	/**
	 * Returns the resource ID.
	 * Currently returns null.
	 * 
	 * @return Resource ID
	 */
	@Override
	public String getId() {
		// Returns null, not an empty enumeration, so callers of keys and getId must handle null.
		return null;
	}
	
	/**
	 * Returns the enumeration of keys.
	 * Currently returns null.
	 * 
	 * @return Enumeration of keys
	 */
	@Override
	public Enumeration keys() {
		return null;
	}
	
	/**
	 * Add an item to the resource.
	 * Currently a no-op.
	 * 
	 * @param key Key
	 * @param value Value of the item to add with the specified key
	 */
	@Override
	public void put(String key, Object value) {}
	
	/**
	 * Remove an item from the resource.
	 * Currently a no-op.
	 * 
	 * @param key Key
	 */
	@Override
	public void remove(String key) {}
}
