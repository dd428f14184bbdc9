package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.RequestContext;

/**
 * An application object that the engine initializes with the request it is created for.
 */
public interface SelfInitializingApplicationObject {

	public void init(RequestContext context);
}
