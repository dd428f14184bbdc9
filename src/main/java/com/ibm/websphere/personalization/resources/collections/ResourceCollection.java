package com.ibm.websphere.personalization.resources.collections;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.resources.ResourceDomainWrapper;

import java.util.List;

/**
 * A named collection of resources.
 */
public class ResourceCollection {

	private final String name;
	private final List resources;

	/**
	 * @param name the name of the collection
	 * @param resources its WorkspaceResources, in order
	 */
	public ResourceCollection(String name, List resources) {
		this.name = name;
		this.resources = resources;
	}

	public String getName() {
		return name;
	}

	/**
	 * @return the domain that runs queries over the collection's resources
	 */
	public ResourceDomainWrapper getResourceDomain(RequestContext context) {
		return new ResourceDomainWrapper(resources);
	}
}
