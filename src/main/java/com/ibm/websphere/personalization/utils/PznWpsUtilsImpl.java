package com.ibm.websphere.personalization.utils;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.PznWpsUtils;

import java.net.URL;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * What the application objects ask of the portal about a request, loaded by them by name. Device
 * classes come from the user-agent through a small fixed table; a URL is internal when its host is
 * the request's server name.
 */
public class PznWpsUtilsImpl implements PznWpsUtils {
	private static final Logger log = LogFactory.getLog(PznWpsUtilsImpl.class);

	/**
	 * Pairs of a lower-case user-agent fragment and its device class. The first fragment found
	 * wins, so iPad agents, which also say "mobile", are tablets.
	 */
	private static final String[][] DEVICE_CLASSES = {
		{ "ipad", "tablet" },
		{ "tablet", "tablet" },
		{ "mobile", "smartphone" },
		{ "android", "tablet" },
	};

	/**
	 * The class of an agent that no fragment matches, or of a request without one.
	 */
	private static final String DEFAULT_DEVICE_CLASS = "desktop";

	/**
	 * @return the one device class that the request's user-agent falls in
	 */
	public String[] getDeviceClass(HttpServletRequest request) {
		if (log.isEntryExitEnabled())
			log.entering(PznWpsUtilsImpl.class.getName(), "getDeviceClass", request);
		String deviceClass = DEFAULT_DEVICE_CLASS;
		String agent = request.getHeader("user-agent");
		if (agent != null) {
			agent = agent.toLowerCase();
			for (int i = 0; i < DEVICE_CLASSES.length; i++) {
				if (agent.indexOf(DEVICE_CLASSES[i][0]) >= 0) {
					deviceClass = DEVICE_CLASSES[i][1];
					break;
				}
			}
		}
		if (log.isEntryExitEnabled())
			log.exiting(PznWpsUtilsImpl.class.getName(), "getDeviceClass", deviceClass);
		return new String[] { deviceClass };
	}

	/**
	 * @return desktop, smartphone and tablet
	 */
	public ArrayList getListofDeviceClasses() {
		ArrayList deviceClasses = new ArrayList();
		deviceClasses.add(DEFAULT_DEVICE_CLASS);
		deviceClasses.add("smartphone");
		deviceClasses.add("tablet");
		return deviceClasses;
	}

	/**
	 * @return whether the URL's host is the request's server name; without a request no URL is
	 * internal
	 */
	public boolean isInternalUrl(HttpServletRequest request, URL url) {
		return request != null && url.getHost().equalsIgnoreCase(request.getServerName());
	}
}
