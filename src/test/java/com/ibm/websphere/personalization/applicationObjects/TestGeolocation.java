package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.PznGeolocationInterface;

import javax.servlet.http.HttpServletRequest;

/**
 * The resolver that the tests name in pzn.externalGeolocation: New York, or Stuttgart for any
 * coordinates; a request with parameter fail makes both lookups throw.
 */
public class TestGeolocation implements PznGeolocationInterface {

	public GeoLocation getLocation(HttpServletRequest request) throws Exception {
		if (request.getParameter("fail") != null)
			throw new Exception("lookup failed");
		return new GeoLocation(new GeoCoords("40.7", "-74.0"), new GeoAddress("US", "NY", "New York"));
	}

	public GeoAddress getAddressFromCoords(HttpServletRequest request, GeoCoords coords) throws Exception {
		if (request.getParameter("fail") != null)
			throw new Exception("lookup failed");
		return new GeoAddress("DE", "BW", "Stuttgart");
	}
}
