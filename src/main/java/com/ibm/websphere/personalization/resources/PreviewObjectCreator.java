package com.ibm.websphere.personalization.resources;

import com.ibm.websphere.personalization.RequestContext;

/**
 * An application object that stands in a preview variant for itself in preview mode.
 */
public interface PreviewObjectCreator {

	public Resource createProfileObject(String name, RequestContext context);
}
