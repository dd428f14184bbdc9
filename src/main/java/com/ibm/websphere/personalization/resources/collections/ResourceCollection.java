package com.ibm.websphere.personalization.resources.collections;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.resources.ResourceDomainWrapper;

import java.util.List;

/**
 * A collection of resources.
 */
public class ResourceCollection {

	private final List resources;

	/**
	 * @param resources its WorkspaceResources, in order
	 */
	public ResourceCollection(List resources) {
		this.resources = resources;
	}

	/**
	 * @return the domain that runs queries over the collection's resources
	 */
	public ResourceDomainWrapper getResourceDomain(RequestContext context) {
		return new ResourceDomainWrapper(resources);
	}
}
