package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.base.SelectQuery;

import java.util.Enumeration;

/**
 * The domain of a resource collection, which runs queries over its resources.
 */
public class ResourceDomainWrapper {

	public Enumeration findResourcesByQuery(SelectQuery query, boolean flag, String nodeType, RequestContext context) throws QueryException {
		throw new UnsupportedOperationException("Resource collections come with the issue \"Select content\"");
	}
}
