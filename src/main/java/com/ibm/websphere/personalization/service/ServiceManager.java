package com.ibm.websphere.personalization.service;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.service.repository.FileRepositoryService;
import com.ibm.websphere.personalization.service.repository.IRepositoryService;

/**
 * Hands out the services of the runtime.
 */
public class ServiceManager {

	private static final ServiceManager instance = new ServiceManager();

	private final IRepositoryService repository = new FileRepositoryService();

	private ServiceManager() { }

	public static ServiceManager getInstance() {
		return instance;
	}

	/**
	 * @param service the interface of the service
	 * @param context the request context
	 * @return the service
	 * @throws ServiceException when there is no such service
	 */
	public Object getService(Class service, RequestContext context) throws ServiceException {
		if (service.isInstance(repository))
			return repository;
		throw new ServiceException("No service {0}", new String[] { service.getName() }, null);
	}
}
