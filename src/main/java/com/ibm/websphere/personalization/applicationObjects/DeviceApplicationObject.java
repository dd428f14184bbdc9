package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PznGeolocationInterface;
import com.ibm.websphere.personalization.PznHttpRequestObjectInterface;
import com.ibm.websphere.personalization.PznRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.PznWpsUtils;

import java.io.Serializable;
import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;

/**
 * Exposes the device class and the user's geolocation to personalization rules. Geolocation values
 * are kept as render parameters through rpao, so each getter returns null until setGeolocation or
 * an external resolver has stored a value.
 */
public class DeviceApplicationObject implements Serializable, SelfInitializingApplicationObject {
	private static final long serialVersionUID = 1L;
	private static final String className = DeviceApplicationObject.class.getName();
	private static final Logger log = LogFactory.getLog(className);

	private static final String PZNWPSUTILS_CLASS_NAME = "com.ibm.websphere.personalization.utils.PznWpsUtilsImpl";
	private static final String GEO_RESOLVER_CLASS_CONFIG_PARAM = "pzn.externalGeolocation";

	private static final String RENDER_PARAM_GEO_CHECKED_KEY = RenderParameterApplicationObject.pznRenderParameterName("geo.chkd");
	private static final String RENDER_PARAM_GEO_LATITUDE_KEY = RenderParameterApplicationObject.pznRenderParameterName("geo.latitude");
	private static final String RENDER_PARAM_GEO_LONGITUDE_KEY = RenderParameterApplicationObject.pznRenderParameterName("geo.longitude");
	private static final String RENDER_PARAM_GEO_COUNTRY_KEY = RenderParameterApplicationObject.pznRenderParameterName("geo.country");
	private static final String RENDER_PARAM_GEO_STATE_KEY = RenderParameterApplicationObject.pznRenderParameterName("geo.state");
	private static final String RENDER_PARAM_GEO_CITY_KEY = RenderParameterApplicationObject.pznRenderParameterName("geo.city");

	private static PznWpsUtils pznWpsUtils;
	private static PznGeolocationInterface geoResolver;

	protected HttpServletRequest httpRequest;
	protected String[] deviceClass;
	protected RenderParameterApplicationObject rpao;

	static {
		try {
			pznWpsUtils = (PznWpsUtils) Class.forName(PZNWPSUTILS_CLASS_NAME).newInstance();
		} catch (Exception e) {
			// On failure only an error is logged, and pznWpsUtils stays null.
			log.error(className, "", "Error getting instance of PznWpsUtils", e);
		}

		// Runs once, when the class loads. A change to pzn.externalGeolocation takes effect only
		// after the class is loaded again.
		initGeolocation();
	}

	/**
	 * The configured class must implement PznGeolocationInterface and have an accessible
	 * no-argument constructor. A missing or blank setting, or any failure here, leaves geoResolver
	 * null, which turns off every external lookup. Errors are logged and never thrown, so class
	 * loading does not fail because of a bad resolver setting.
	 */
	private static void initGeolocation() {
		String methodName = "initGeolocation";

		String resolverClassName = PersConfig.getString(GEO_RESOLVER_CLASS_CONFIG_PARAM);
		if ((resolverClassName != null) && (resolverClassName.trim().length() > 0)) {
			try {
				Class resolverClass = Class.forName(resolverClassName);
				if (PznGeolocationInterface.class.isAssignableFrom(resolverClass)) {
					geoResolver = (PznGeolocationInterface) resolverClass.newInstance();
					if (log.isDebugEnabled()) {
						log.debug(methodName, "External geolocation class found: " + resolverClassName);
					}
				} else {
					log.error(className, methodName, "Error: external geolocation class " + resolverClassName
							+ " must implement interface " + PznGeolocationInterface.class.getName(), null);
				}
			} catch (Exception e) {
				log.error(className, methodName, "Error creating instance of external geolocation class " + resolverClassName, e);
			}
		} else if (log.isDebugEnabled()) {
			log.debug(methodName, "External geolocation class not specified");
		}
	}
	
	/**
	 * Set the request context.
	 * 
	 * @param context Request context
	 */
	@Override
	public void init(RequestContext context) {
		PznRequestObjectInterface pznRequestObjectInterface = context.getPznRequestObjectInterface();
		if (pznRequestObjectInterface instanceof PznHttpRequestObjectInterface) {
			this.httpRequest = ((PznHttpRequestObjectInterface) pznRequestObjectInterface).getServletRequest();
		}
		// The instance is stored as a request attribute under its fully qualified class name.
		context.setRequestAttribute(className, this);
		
		// A new render parameter object is created on each init. All geolocation reads and writes
		// go through it.
		rpao = new RenderParameterApplicationObject();
		rpao.init(context);
	}

	public String[] getDeviceClass () {
		String methodName = "getDeviceClass";
		// The result is computed once per instance and then cached. Without an HTTP request, the
		// result is an array holding one empty string, not null.
		if (deviceClass == null) {
			if (httpRequest != null) {
				deviceClass = pznWpsUtils.getDeviceClass(httpRequest);
			} else {
				deviceClass = new String[] {""};
			}
			if (log.isDebugEnabled()) {
				log.debug(methodName, "Device class: " + Arrays.toString(deviceClass));
			}
		}
		return deviceClass;
	}

	/**
	 * Returns the user's latitude.
	 * 
	 * @return User's latitude coordinate
	 */
	public String getLatitude() {
		return getRenderParam(RENDER_PARAM_GEO_LATITUDE_KEY, "latitude", "getLatitude");
	}
	/**
	 * Returns the user's longitude.
	 * 
	 * @return User's longitude coordinate
	 */
	public String getLongitude() {
		return getRenderParam(RENDER_PARAM_GEO_LONGITUDE_KEY, "longitude", "getLongitude");
	}

	/**
	 * Returns the user's country.
	 * 
	 * @return User's country
	 */
	public String getCountry() {
		return getRenderParam(RENDER_PARAM_GEO_COUNTRY_KEY, "country", "getCountry");
	}
	/**
	 * Returns the user's state or province.
	 * 
	 * @return User's state or province
	 */
	public String getState() {
		return getRenderParam(RENDER_PARAM_GEO_STATE_KEY, "state", "getState");
	}
	/**
	 * Returns the user's city.
	 * 
	 * @return User's city
	 */
	public String getCity() {
		return getRenderParam(RENDER_PARAM_GEO_CITY_KEY, "city", "getCity");
	}

	/**
	 * Set the user's geolocation, if available, for the specified request.
	 * 
	 * If the request carries the wp_ct_geochecked parameter, this is recorded in the render parameter store.
	 * If the request carries the wp_ct_latitude and wp_ct_longitude parameters, these coordinates are stored
	 * (unless coordinates were already stored). Otherwise, if an external resolver was configured, it is used 
	 * to resolve the user's location (unless a location was already set).
	 * 
	 * @param request Current request
	 */
	public void setGeolocation(HttpServletRequest request) {
		// If user has been through the geochecked page, store this in the render parameter store
		if (request.getParameter("wp_ct_geochecked") != null)
			setRenderParam(RENDER_PARAM_GEO_CHECKED_KEY, "true", "geocheck", "setGeolocation");
		
		// If latitude and longitude are passed in on the request, use them to resolve location
		String latitude = request.getParameter("wp_ct_latitude");
		String longitude = request.getParameter("wp_ct_longitude");
		// The coordinates are used only when both are present. If only one is present, the request
		// falls through to the external resolver branch.
		if ((latitude != null) && (longitude != null)) 
			storeCoordsAndResolveAddress(latitude, longitude);
		
		// Otherwise, resolve location if an external resolver was configured
		else if (geoResolver != null)
			resolveLocation();
	}
	
	/**
	 * If the user's coordinates have not previously been set, store them in the render parameter store, 
	 * resolve the location from the coordinates against the external resolver (if available), and set render 
	 * parameters.
	 * 
	 * @param latitude User's latitude coordinate
	 * @param longitude User's longitude coordinate
	 */
	private void storeCoordsAndResolveAddress (String latitude, String longitude) {
		// Coordinates are stored only when neither is stored yet, so the first stored pair is kept
		// and later pairs are ignored. The address lookup also runs only on that first store.
		String methodName = "storeCoordsAndResolveAddress";

		// If we haven't already stored user's coords, store them and resolve the user's location if necessary
		if ((rpao.get(RENDER_PARAM_GEO_LATITUDE_KEY) == null) && (rpao.get(RENDER_PARAM_GEO_LONGITUDE_KEY) == null)) {
			setRenderParam(RENDER_PARAM_GEO_LATITUDE_KEY, latitude, "latitude", methodName);
			setRenderParam(RENDER_PARAM_GEO_LONGITUDE_KEY, longitude, "longitude", methodName);
			
			// Resolve user address from coordinates
			if (geoResolver != null) {
				if (log.isDebugEnabled()) {
					log.debug(methodName, "Resolving user location from coordinates using external service");
				}
				try {
					PznGeolocationInterface.GeoCoords coords = new PznGeolocationInterface.GeoCoords(latitude, longitude);
					// The resolver receives the request captured in init, not the request passed
					// to setGeolocation. If the resolver fails, the error is logged and the
					// coordinates stored above remain.
					setUserAddress(geoResolver.getAddressFromCoords(this.httpRequest, coords));
				} catch (Exception e) {
					log.error(className, methodName, "Error resolving geolocation from coordinates using external service", e);
				}
			}
		} else if (log.isDebugEnabled()) {
			log.debug(methodName, "User coordinates already stored - will not store again");
		}
	}
	
	/**
	 * Callers must ensure that geoResolver is non-null. The lookup runs only when none of the five
	 * location values is set, so even a partial earlier result blocks a new lookup.
	 */
	private void resolveLocation() {
		String methodName = "resolveLocation";
		
		// If location has not already been set
		if ((rpao.get(RENDER_PARAM_GEO_LATITUDE_KEY) == null) && (rpao.get(RENDER_PARAM_GEO_LONGITUDE_KEY) == null) &&
			(rpao.get(RENDER_PARAM_GEO_COUNTRY_KEY) == null) && (rpao.get(RENDER_PARAM_GEO_STATE_KEY) == null) &&
			(rpao.get(RENDER_PARAM_GEO_CITY_KEY) == null)) {
			if (log.isDebugEnabled()) {
				log.debug(methodName, "Resolving user location using external service");
			}
			try {
				setUserLocation(geoResolver.getLocation(this.httpRequest));
			} catch (Exception e) {
				log.error(className, methodName, "Error resolving geolocation using external service", e);
			}
		} else if (log.isDebugEnabled()) {
			log.debug(methodName, "User location already set - will not set again");
		}
	}
	
	private void setUserLocation(PznGeolocationInterface.GeoLocation location) {
		String methodName = "setUserLocation";

		if (location != null) {
			PznGeolocationInterface.GeoCoords coords = location.getCoords();
			// A location may have no coordinates. Its address is still applied below.
			if (coords != null) {
				if (log.isDebugEnabled()) {
					log.debug(methodName, "User coords: latitude=" + coords.getLatitude() + ", longitude=" + coords.getLongitude());
				}
				setRenderParam(RENDER_PARAM_GEO_LATITUDE_KEY, coords.getLatitude(), "latitude", methodName);
				setRenderParam(RENDER_PARAM_GEO_LONGITUDE_KEY, coords.getLongitude(), "longitude", methodName);
			}
			setUserAddress(location.getAddress());
		}
	}
	
	private void setUserAddress(PznGeolocationInterface.GeoAddress address) {
		String methodName = "setUserAddress";
		
		if (address != null) {
			if (log.isDebugEnabled()) {
				log.debug(methodName, "User address: country=" + address.getCountry() + ", state=" + address.getState() + ", city=" + address.getCity());
			}
			// Each field is set on its own. A null field is skipped, so any value stored earlier
			// for that key remains.
			setRenderParam(RENDER_PARAM_GEO_COUNTRY_KEY, address.getCountry(), "country", methodName);
			setRenderParam(RENDER_PARAM_GEO_STATE_KEY, address.getState(), "state", methodName);
			setRenderParam(RENDER_PARAM_GEO_CITY_KEY, address.getCity(), "city", methodName);
		}
	}
	
	/**
	 * Returns the first element of the stored String array. Returns null when init has not run or
	 * the key is absent.
	 */
	private String getRenderParam(String key, String label, String methodName) {
		String value = null;
		if(rpao != null){
			String[] values = (String[])rpao.get(key);
			if (values != null) {
				value = values[0];
			}
		}
		if (log.isDebugEnabled()) {
			log.debug(methodName, "Getting " + label + ": " + value);
		}
		return value;
	}
	
	/**
	 * A null key, a null value or a missing rpao causes a silent skip. This uses put, so an
	 * existing value is overwritten.
	 */
	private void setRenderParam(String key, String value, String label, String methodName) {
		if (key != null && value != null && rpao != null) {
			rpao.put(key, value);
			if (log.isDebugEnabled()) {
				log.debug(methodName, "Setting " + label + ": " + value);
			}
		}
	}
}
