package com.ibm.websphere.personalization.resources.cache;

import com.ibm.websphere.personalization.PersConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * In-memory caches by name, whose entries time out. Whether a type of object is cached, and its
 * priority and timeout, come from the rulesEngine.cache.* settings.
 */
public class CacheManager {

	public static final String RULE_CACHE_NAME = "pzn.rules";

	private static final Map caches = new HashMap();

	private CacheManager() { }

	/**
	 * @param type the type of object, for example ibmpznnt:rule
	 * @return whether objects of the type are cached
	 */
	public static boolean isCacheEnabled(String type) {
		return "true".equalsIgnoreCase(PersConfig.getString(PersConfig.CACHE_ENABLED_KEY, "false"));
	}

	public static int getCachePriority(String type) {
		return Integer.parseInt(PersConfig.getString(PersConfig.CACHE_PRIORITY, "1"));
	}

	/**
	 * @return the seconds that an entry of the type stays in the cache
	 */
	public static int getCacheTimeout(String type) {
		return Integer.parseInt(PersConfig.getString(PersConfig.CACHE_TIMEOUT, "300"));
	}

	/**
	 * @return the cached value, or null when there is none or it has timed out
	 */
	public static Object get(String cacheName, String id) {
		synchronized (caches) {
			Map cache = (Map) caches.get(cacheName);
			Object[] entry = cache == null ? null : (Object[]) cache.get(id);
			if (entry == null)
				return null;
			if (System.currentTimeMillis() > ((Long) entry[1]).longValue()) {
				cache.remove(id);
				return null;
			}
			return entry[0];
		}
	}

	/**
	 * @param priority the entry's priority; a map keeps every entry alike
	 * @param timeout seconds until the entry times out
	 */
	public static void put(String cacheName, String id, Object value, int priority, int timeout) {
		synchronized (caches) {
			Map cache = (Map) caches.get(cacheName);
			if (cache == null) {
				cache = new HashMap();
				caches.put(cacheName, cache);
			}
			cache.put(id, new Object[] { value, Long.valueOf(System.currentTimeMillis() + timeout * 1000L) });
		}
	}
}
