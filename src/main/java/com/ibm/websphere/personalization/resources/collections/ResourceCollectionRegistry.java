package com.ibm.websphere.personalization.resources.collections;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;

/**
 * Finds resource collections by name.
 */
public class ResourceCollectionRegistry {

	public static ResourceCollection getResourceCollection(String name, RequestContext context) throws PersonalizationException {
		throw new UnsupportedOperationException("Resource collections come with the issue \"Select content\"");
	}
}
