package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.Predicate;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.base.SelectQuery;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The domain of a resource collection, which runs queries over its resources.
 */
public class ResourceDomainWrapper {

	private static final Logger log = LogFactory.getLog(ResourceDomainWrapper.class);

	private final List resources;

	/**
	 * @param resources the WorkspaceResources of the collection, in its order
	 */
	public ResourceDomainWrapper(List resources) {
		this.resources = resources;
	}

	/**
	 * Selects, in the collection's order, the resources of the node type that the query's
	 * predicate holds for.
	 *
	 * @param query the query; a null predicate holds for every resource
	 * @param flag not used by the workspace domain
	 * @param nodeType the node type of the resources, null for all
	 * @param context the request context
	 * @throws QueryException when the predicate has an unknown operator
	 */
	public Enumeration findResourcesByQuery(SelectQuery query, boolean flag, String nodeType, RequestContext context) throws QueryException {
		if (log.isEntryExitEnabled())
			log.entering(ResourceDomainWrapper.class.getName(), "findResourcesByQuery", new Object[] { query.getPredicate(), nodeType });
		ArrayList found = new ArrayList();
		for (int i = 0; i < resources.size(); i++) {
			WorkspaceResource resource = (WorkspaceResource) resources.get(i);
			if ((nodeType == null || nodeType.equals(resource.getNodeType())) && holds(query.getPredicate(), resource))
				found.add(resource);
		}
		if (log.isEntryExitEnabled())
			log.exiting(ResourceDomainWrapper.class.getName(), "findResourcesByQuery", found);
		return Collections.enumeration(found);
	}

	/**
	 * A join holds by and/or of its two predicates; a comparison holds when it holds for any value
	 * of the property, except != which holds when no value is equal.
	 */
	private static boolean holds(Predicate predicate, WorkspaceResource resource) throws QueryException {
		if (predicate == null)
			return true;
		Condition condition = (Condition) predicate;
		String operator = condition.getOperator().getOperator();
		if (condition.getAttribute() == null) {
			if ("and".equals(operator))
				return holds(condition.getLeft(), resource) && holds(condition.getRight(), resource);
			if ("or".equals(operator))
				return holds(condition.getLeft(), resource) || holds(condition.getRight(), resource);
			throw new QueryException("Unknown join " + operator);
		}
		Object property = resource.get(condition.getAttribute().getName());
		Object[] values = property instanceof Object[] ? (Object[]) property : new Object[] { property };
		Object wanted = condition.getValue().getValue();
		boolean negative = "!=".equals(operator);
		for (int i = 0; i < values.length; i++) {
			if (values[i] != null && wanted != null && matches(values[i], negative ? "=" : operator, wanted))
				return !negative;
		}
		return negative;
	}

	private static boolean matches(Object value, String operator, Object wanted) throws QueryException {
		int order;
		try {
			order = new BigDecimal(value.toString()).compareTo(new BigDecimal(wanted.toString()));
		} catch (NumberFormatException e) {
			order = value.toString().compareTo(wanted.toString());
		}
		if ("=".equals(operator))
			return order == 0;
		if ("<".equals(operator))
			return order < 0;
		if (">".equals(operator))
			return order > 0;
		if ("<=".equals(operator))
			return order <= 0;
		if (">=".equals(operator))
			return order >= 0;
		throw new QueryException("Unknown operator " + operator);
	}
}
