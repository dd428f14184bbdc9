/*
 * Stand-in for the portal's localized context of a request: the interface only.
 */
package com.ibm.portal.model;

import java.util.Iterator;
import java.util.Locale;

public interface LocalizedContext {

	Iterator getSupportedLocales();

	Locale getPreferredLocale(Iterator supportedLocales);
}
