/*
 * Wraps a list that only add appends to, so get(i) and toArray return resources in the order they
 * were added, duplicates included.
 */
package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.resources.Resource;

import java.util.ArrayList;

/**
 * The resources that a rule returned, in order.
 */
public class RuleResultSet {

	private final ArrayList resources = new ArrayList();

	public int size() {
		return resources.size();
	}

	public Resource get(int index) {
		return (Resource) resources.get(index);
	}

	public void add(Resource resource) {
		resources.add(resource);
	}

	public Object[] toArray() {
		return resources.toArray();
	}
}
