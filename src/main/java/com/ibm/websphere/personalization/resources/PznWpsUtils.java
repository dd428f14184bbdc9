package com.ibm.websphere.personalization.resources;

import java.net.URL;
import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;

/**
 * What the application objects ask of the portal about a request.
 */
public interface PznWpsUtils {

	/**
	 * @return the device classes of the requesting client
	 */
	public String[] getDeviceClass(HttpServletRequest request);

	/**
	 * @return the names of all device classes
	 */
	public ArrayList getListofDeviceClasses();

	/**
	 * @return whether the URL points at the request's own server
	 */
	public boolean isInternalUrl(HttpServletRequest request, URL url);
}
