package com.ibm.websphere.personalization.resources;

/**
 * The resource context that a session may carry under pzn.resource.context.
 */
public interface ResourceContext {
}
