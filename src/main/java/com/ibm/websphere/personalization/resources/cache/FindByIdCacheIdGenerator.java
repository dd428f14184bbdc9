package com.ibm.websphere.personalization.resources.cache;

/**
 * Makes the cache id of an object found by its id.
 */
public class FindByIdCacheIdGenerator {

	private FindByIdCacheIdGenerator() { }

	/**
	 * @return the type and the id joined
	 */
	public static String getId(String type, String id) {
		return type + "/" + id;
	}
}
