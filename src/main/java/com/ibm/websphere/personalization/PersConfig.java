package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.util.HashMap;
import java.util.ResourceBundle;

/**
 * Manages the contents of config.services.PersonalizationService and allows programmatic overriding of properties
 * 
 */

public class PersConfig {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " +
		"(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	private static final Logger log = LogFactory.getLog(PersConfig.class);
	public static final String DEFAULT_COLLECTION_KEY = "rulesInterface.defaultCollection";
	public static final String RULES_REPOSITORY_KEY = "rulesRepository.jndiName";
	public static final String RULES_WORKSPACE_KEY = "rulesRepository.rulesWorkspace";
	public static final String RULES_LIBRARY_SUPPORT_KEY = "rulesRepository.enableLibrarySupport";
	public static final String RULES_REPOSITORY_USER_KEY = "rulesRepository.userName";
	public static final String RULES_REPOSITORY_PASSWORD_KEY = "rulesRepository.password";
	public static final String RULES_REPOSITORY_ENABLE_LARGE_RULES = "rulesRepository.enableLargeRules";
	public static final String PREPROCESSOR_ENABLED = "rulesEngine.preprocessor.enabled";
	public static final String COLLECTIONS_WORKSPACE_KEY = "rulesRepository.contentWorkspace";
	public static final String COLLECTIONS_WORKSPACE_KEY_COLLECTION_KEY_PREFIX = "rulesRepository.contentWorkspace.";
	public static final String DEFAULT_RULE_EXIT_KEY = "rulesEngine.defaultRuleExit";
	public static final String EXCEPTION_HANDLING_KEY = "rulesEngine.exceptionHandling";
	public static final String THROW_EXCEPTION_ON_NULL_OBJECT = "rulesEngine.throwObjectNotFoundException";
	public static final String RULES_RUNTIME_USER_KEY = "rulesEngine.userName";
	public static final String RULES_RUNTIME_PASSWORD_KEY = "rulesEngine.password";
	public static final String VISIBILITY_DEFAULT = "rulesEngine.visibilityDefault";
	public static final String CACHING_DEFAULT = "rulesEngine.attributeBasedAdmin.enableCaching";
	public static final String PUBLISH_LIBRARIES = "rulesEngine.publish.publishDocumentLibraries";
	public static final String RULES_RUNTIME_BYPASS_LINKS = "rulesEngine.bypassWebContentLink";
	public static final String WCM_USER_TO_LOWERCASE =  "rulesEngine.wcmUserToLowercase";
	public static final String REQUEST_CACHE_TIMEOUT = "rulesEngine.requestCacheTimeout";
	public static final String VERIFY_HAS_CHILREN =  "rulesEngine.attributeBasedAdmin.verifyHasChildren";
	public static final String CACHE_ENABLED_KEY = "rulesEngine.cache.enabled";
	public static final String CACHE_JNDI_NAME = "rulesEngine.cache.jndiName";
	public static final String CACHE_MAX_RESULT_SIZE_KEY = "rulesEngine.cache.maxEnumSize";
	public static final String CACHE_TIMEOUT = "rulesEngine.cache.timeout";
	public static final String CACHE_PRIORITY = "rulesEngine.cache.priority";
	public static final String CACHE_ENABLED_COLLECTION_KEY_PREFIX = "rulesEngine.cache.enabled.";
	public static final String CACHE_JNDI_NAME_COLLECTION_PREFIX = "rulesEngine.cache.jndiName.";
	public static final String CACHE_MAX_RESULT_SIZE_KEY_COLLECTION_KEY_PREFIX = "rulesEngine.cache.maxEnumSize.";
	public static final String CACHE_TIMEOUT_COLLECTION_PREFIX = "rulesEngine.cache.timeout.";
	public static final String CACHE_PRIORITY_COLLECTION_PREFIX = "rulesEngine.cache.priority.";
	public static final String DATASOURCE_CONTEXT_KEY = "resourceEngine.datasourceContext";
	public static final String EMAIL_SESSION_JNDI_NAME = "email.session.jndiName";
	public static final String EMAIL_CONTENT_SERVER_PORT = "email.contentServer.port";
	public static final String PZN_CONTEXT_ROOT = "pzn.contextRoot";
	public static final String WCM_CASE_INSENSITIVE_ATTRIBUTES = "wcm.caseInsensitive.attributes";


	/**
	 * Loaded during class initialization. If the bundle is missing, the class fails to initialize
	 * and every PersConfig call fails.
	 */
	private static final ResourceBundle configurationBundle = ResourceBundle.getBundle("config.services.PersonalizationService");
	/**
	 * Holds both values set programmatically and bundle values cached on first read. An entry here
	 * always shadows the bundle.
	 */
	private static final HashMap transientProperties = new HashMap();

	/**
	 * This is a class of static methods.
	 */
	private PersConfig() { }


	/**
	 * Obtain the value of a configuration property.
	 * <p>
	 * A local cache is kept consisting of the static properties defined in
	 * config.services.PersonalizationService, or properties that may have
	 * been added programmatically via setString().
	 *
	 * @param propName the name of the configuration property.
	 * @return the configuration property, or null if it does not exist.
	 */
	public static String getString(String propName) {
		return getString(propName, null);
	}


	/**
	 * Obtain the value associated with a configuration property.
	 * <p>
	 * A local cache is kept consisting of the static properties defined in
	 * config.services.PersonalizationService, or properties that may have
	 * been added programmatically via setString().
	 *
	 * @param propName the name of the configuration property.
	 * @param defaultProp the default value for the configuration property.
	 * @return the named property, otherwise if missing, <code>defaultProp</code>.
	 */
	public static String getString(String propName, String defaultProp) {

		// Lookup order is: overrides and cached values, then the bundle, then defaultProp. A key
		// stored with a null value returns null, not defaultProp, because containsKey is true.
		String prop = null;

		// Look for the property in our transient properties, under the lock that guards its writes
		synchronized (transientProperties) {
			if (transientProperties.containsKey(propName))
				return (String)transientProperties.get(propName);
		}
		if (configurationBundle.containsKey(propName)) {
			prop = configurationBundle.getString (propName);
			// Only bundle values are trimmed. Values from setString are returned exactly as given.
			if (prop != null)
				prop = prop.trim();

			// The trimmed value is cached, so later reads skip the bundle. The default is never
			// cached, so another caller may pass a different one.
			synchronized (transientProperties) {
				transientProperties.put(propName, prop);
			}
		}
		else
			prop = defaultProp;

		return prop;
	}


	/**
	 * Set a property value programmatically.
	 * <p>
	 * This property does not change the contents of the configuration file.
	 * It only stores the value in a local cache so that it will be
	 * visible to consumers calling PersConfig.getString() within
	 * a single Java Virtual Machine.
	 *
	 * @param propName the name of the configuration property.
	 * @param propValue the value for the property.
	 */
	public static void setString(String propName, String propValue) {
		synchronized (transientProperties) {
			// Replaces any bundle value for the rest of this JVM's life and is never written to
			// the file. Passing null makes getString return null instead of the default.
			transientProperties.put(propName, propValue);
		}
	}

}
