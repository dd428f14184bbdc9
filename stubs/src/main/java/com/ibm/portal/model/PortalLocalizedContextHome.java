/*
 * Stand-in for the portal's localized-context home (a portal service bound in the portal's JNDI):
 * the interface only. Nothing binds it here, so its callers take their fallback.
 */
package com.ibm.portal.model;

import javax.servlet.http.HttpServletRequest;

public interface PortalLocalizedContextHome {

	LocalizedContext getLocalizedContext(HttpServletRequest request);
}
