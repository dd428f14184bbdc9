package com.ibm.websphere.personalization.resources;

import java.util.Enumeration;

/**
 * A thing that rules read and pick: an id and named values.
 */
public interface Resource {

	public String getId();

	public Object get(String key);

	public void put(String key, Object value);

	public void remove(String key);

	public Enumeration keys();
}
