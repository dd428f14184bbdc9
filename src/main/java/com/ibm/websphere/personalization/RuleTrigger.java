package com.ibm.websphere.personalization;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Records, per request, which resource collections each rule used.
 */
public class RuleTrigger {

	/** The request attribute holding the rule name to collection names map. */
	public static final String CONTENT_COLLECTIONS_ATTRIBUTE = "pzn.trigger.contentCollections";

	private RuleTrigger() { }

	public static void addContentResourceCollectionName(String collectionName, String ruleName, RequestContext context) {
		Map collections = (Map) context.getRequestAttribute(CONTENT_COLLECTIONS_ATTRIBUTE);
		if (collections == null) {
			collections = new HashMap();
			context.setRequestAttribute(CONTENT_COLLECTIONS_ATTRIBUTE, collections);
		}
		Set names = (Set) collections.get(ruleName);
		if (names == null) {
			names = new HashSet();
			collections.put(ruleName, names);
		}
		names.add(collectionName);
	}
}
