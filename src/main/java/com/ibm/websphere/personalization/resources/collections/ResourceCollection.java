package com.ibm.websphere.personalization.resources.collections;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.resources.ResourceDomainWrapper;

/**
 * A named collection of resources.
 */
public class ResourceCollection {

	public ResourceDomainWrapper getResourceDomain(RequestContext context) {
		throw new UnsupportedOperationException("Resource collections come with the issue \"Select content\"");
	}
}
