package com.ibm.websphere.personalization;

import javax.servlet.http.HttpServletRequest;

/**
 * Resolves where a visitor is. A site implements it and names its class in the
 * pzn.externalGeolocation setting.
 */
public interface PznGeolocationInterface {

	/**
	 * @return the visitor's location from the request, or null
	 */
	public GeoLocation getLocation(HttpServletRequest request) throws Exception;

	/**
	 * @return the address at the given coordinates, or null
	 */
	public GeoAddress getAddressFromCoords(HttpServletRequest request, GeoCoords coords) throws Exception;

	/**
	 * A latitude and longitude.
	 */
	public static class GeoCoords {
		private final String latitude;
		private final String longitude;

		public GeoCoords(String latitude, String longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public String getLatitude() {
			return latitude;
		}

		public String getLongitude() {
			return longitude;
		}
	}

	/**
	 * A country, state and city.
	 */
	public static class GeoAddress {
		private final String country;
		private final String state;
		private final String city;

		public GeoAddress(String country, String state, String city) {
			this.country = country;
			this.state = state;
			this.city = city;
		}

		public String getCountry() {
			return country;
		}

		public String getState() {
			return state;
		}

		public String getCity() {
			return city;
		}
	}

	/**
	 * Coordinates and the address there; either may be null.
	 */
	public static class GeoLocation {
		private final GeoCoords coords;
		private final GeoAddress address;

		public GeoLocation(GeoCoords coords, GeoAddress address) {
			this.coords = coords;
			this.address = address;
		}

		public GeoCoords getCoords() {
			return coords;
		}

		public GeoAddress getAddress() {
			return address;
		}
	}
}
