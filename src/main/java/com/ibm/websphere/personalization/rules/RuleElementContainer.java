package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;

import java.util.ArrayList;
import java.util.Map;

/**
 * Holds a profiler rule's definition and picks the profiles that hold.
 */
public interface RuleElementContainer {

	/**
	 * Adds the names of the profiles whose conditions hold to the list.
	 */
	public void getProfiles(Map flagMap, ArrayList profiles, Map contextMap, RequestContext context,
			PznXMLProfilerInterpreter interpreter) throws PersonalizationException;
}
