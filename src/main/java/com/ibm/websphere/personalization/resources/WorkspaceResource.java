package com.ibm.websphere.personalization.resources;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * A resource of a workspace collection: an id, a node type and named values. A property that
 * repeats in the collection file holds a String[] of its values.
 */
public class WorkspaceResource implements Resource {

	private final String id;
	private final String nodeType;
	private final Map properties = new HashMap();

	public WorkspaceResource(String id, String nodeType) {
		this.id = id;
		this.nodeType = nodeType;
	}

	public String getId() {
		return id;
	}

	public String getNodeType() {
		return nodeType;
	}

	public Object get(String key) {
		return properties.get(key);
	}

	public void put(String key, Object value) {
		properties.put(key, value);
	}

	public void remove(String key) {
		properties.remove(key);
	}

	public Enumeration keys() {
		return Collections.enumeration(properties.keySet());
	}
}
