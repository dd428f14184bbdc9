package com.ibm.websphere.personalization.resources.collections;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.service.ServiceManager;
import com.ibm.websphere.personalization.service.repository.IRepositoryService;

/**
 * Finds resource collections by name.
 */
public class ResourceCollectionRegistry {

	/**
	 * @return the collection of that name from the repository, or null when there is none
	 */
	public static ResourceCollection getResourceCollection(String name, RequestContext context) throws PersonalizationException {
		return ((IRepositoryService) ServiceManager.getInstance().getService(IRepositoryService.class, context))
			.findResourceCollection(name, null, context);
	}
}
