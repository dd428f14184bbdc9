/*
 * Tests the application objects end to end: each test builds Mockito requests over map-backed
 * sessions, sets state through an application object or through request headers, then fires a
 * named profiler rule from the test workspace and checks the profile it picks. State written in
 * one request is checked through a fresh request on the same session, which shows that the objects
 * keep it in the session. The later tests drive the objects directly to check edge cases: missing
 * headers, geolocation failures, referrer filtering and truncation, and preview mode keeping
 * writes off the shared session.
 */
package com.ibm.websphere.personalization.applicationObjects;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.mockito.Mockito.when;

import com.ibm.websphere.personalization.HttpServletRequestObjectWrapper;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.TestRequests;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.util.BrowserCapability;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.junit.jupiter.api.Test;

/**
 * The application objects as rules read them: each job through a profiler rule of the test
 * workspace, then the branches that can break.
 */
class ApplicationObjectsTest {

	private static Object fire(HttpServletRequest request, boolean preview, String rule) throws Exception {
		// The executor's result is taken as an array, and its first element is the profile name
		// the rule picked.
		return ((Object[]) TestRequests.fire(request, preview, new HashMap(), rule))[0];
	}

	private static RequestContext context(HttpServletRequest request) {
		return new RequestContext(new HttpServletRequestObjectWrapper(request));
	}

	private static HttpServletRequest request(HttpSession session, String... parameters) {
		HttpServletRequest request = TestRequests.request(session, parameters);
		// A fixed server name, which referrerBranches treats as the portal's own host.
		when(request.getServerName()).thenReturn("portal.example.com");
		return request;
	}

	/**
	 * The host's setGeolocation, on a DeviceApplicationObject class loaded afresh so that it reads
	 * pzn.externalGeolocation now, whenever the class was loaded before.
	 */
	private static void geolocate(HttpServletRequest request) throws Exception {
		String name = DeviceApplicationObject.class.getName();
		ClassLoader parent = ApplicationObjectsTest.class.getClassLoader();
		// The class bytes are read through the parent, so the fresh copy is the same code under a
		// new loader.
		byte[] bytes = parent.getResourceAsStream(name.replace('.', '/') + ".class").readAllBytes();
		Class fresh = new ClassLoader(parent) {
			protected Class loadClass(String n, boolean resolve) throws ClassNotFoundException {
				// Every other class, SelfInitializingApplicationObject and PersConfig among them,
				// comes from the parent, so the cast below and the shared config still work.
				if (!n.equals(name))
					return super.loadClass(n, resolve);
				Class c = findLoadedClass(n);
				// findLoadedClass prevents a second defineClass for the same name, which would
				// throw LinkageError.
				return c != null ? c : defineClass(n, bytes, 0, bytes.length);
			}
		}.loadClass(name);
		// Set only around the constructor call and cleared right after, so that later code sees
		// the key unset.
		PersConfig.setString("pzn.externalGeolocation", TestGeolocation.class.getName());
		Object device = fresh.getDeclaredConstructor().newInstance();
		PersConfig.setString("pzn.externalGeolocation", null);
		((SelfInitializingApplicationObject) device).init(context(request));
		// Reflection is needed because the fresh class is a different class from
		// DeviceApplicationObject and cannot be cast to it.
		fresh.getMethod("setGeolocation", HttpServletRequest.class).invoke(device, request);
	}

	/**
	 * Each helper builds a new object over a new request on the given session, so what it reads is
	 * what the session holds.
	 */
	private static DeviceApplicationObject device(HttpSession session) {
		DeviceApplicationObject device = new DeviceApplicationObject();
		device.init(context(request(session)));
		return device;
	}

	private static ReferrerApplicationObject referrer(HttpSession session) {
		ReferrerApplicationObject referrer = new ReferrerApplicationObject();
		referrer.init(context(request(session)));
		return referrer;
	}

	private static RenderParameterApplicationObject renderParams(HttpSession session) {
		RenderParameterApplicationObject params = new RenderParameterApplicationObject();
		params.init(context(request(session)));
		return params;
	}

	@Test
	void browser() throws Exception {
		// The assertions below expect the Firefox/3.6.13 part of this agent to be read as full
		// version 3.6.
		String agent = "Mozilla/5.0 (X11; rv:1.9.2) Gecko/20101203 Firefox/3.6.13";
		HttpServletRequest request = request(null);
		when(request.getHeader("user-agent")).thenReturn(agent);
		when(request.getHeader("accept-language")).thenReturn("de-DE");
		when(request.getHeader("accept")).thenReturn("text/html,application/xml");
		when(request.getHeader("Referer")).thenReturn("http://example.org/");
		when(request.getRemoteHost()).thenReturn("client.example.org");
		when(request.getRemoteUser()).thenReturn("alice");
		assertEquals("Firefox", fire(request, false, "AoBrowser"));
		// The fired rule leaves the browser object on the request under pzn.browser, which the
		// assertions inspect.
		BrowserCapability browser = (BrowserCapability) request.getAttribute("pzn.browser");
		assertEquals(3.6f, browser.getFullVersion());
		assertEquals(agent.toLowerCase(), browser.getAgent());
		assertEquals("de-DE", browser.getAcceptLanguage());
		// The accept header is expected to be split at its commas.
		assertArrayEquals(new String[] { "text/html", "application/xml" }, browser.getAcceptMimeTypes());
		assertEquals("http://example.org/", browser.getReferer());
		assertEquals("client.example.org", browser.getRemoteHost());
		assertEquals("alice", browser.getRemoteUser());
	}

	@Test
	void deviceClass() throws Exception {
		HttpServletRequest request = request(null);
		// Lower-cased, this agent contains mobile but neither ipad nor tablet.
		when(request.getHeader("user-agent")).thenReturn("Mozilla/5.0 (iPhone) Mobile/15E148 Safari/604.1");
		assertEquals("Phone", fire(request, false, "AoDevice"));
	}

	@Test
	void geolocation() throws Exception {
		HttpSession session = TestRequests.session();
		// Coordinates arrive as request parameters on one request, and the rule then fires with a
		// new request on the same session.
		geolocate(request(session, "wp_ct_latitude", "48.7", "wp_ct_longitude", "9.2"));
		assertEquals("Local", fire(request(session), false, "AoGeo"));
	}

	@Test
	void referrer() throws Exception {
		HttpSession session = TestRequests.session();
		// Set through one request; the rule reads it through another request on the same session.
		referrer(session).setReferrer("https://www.google.com/search?hl=en&q=blue+shoes");
		assertEquals("Search", fire(request(session), false, "AoReferrer"));
	}

	@Test
	void publicRenderParameters() throws Exception {
		HttpSession session = TestRequests.session();
		// Written through one request's object and read by the rule through another on the same
		// session.
		renderParams(session).put("color", "red");
		assertEquals("Red", fire(request(session), false, "AoRenderParam"));
	}

	@Test
	void sharedData() throws Exception {
		HttpSession shared = TestRequests.session();
		// Only the attribute with the __pzn__. prefix is expected to show, without its prefix;
		// other stays hidden.
		shared.setAttribute("__pzn__.color", "red");
		shared.setAttribute("other", "x");
		HttpServletRequest request = request(null);
		// The shared session is reached through this request attribute, not through getSession.
		request.setAttribute("com.ibm.wps.engine.internal.session", shared);
		assertEquals("Red", fire(request, false, "AoSharedData"));
		Resource data = (Resource) request.getAttribute("pzn.sharedData");
		assertEquals(List.of("color"), Collections.list(data.keys()));
		data.put("size", "L");
		// A put on the data writes back to the shared session under the prefixed name.
		assertEquals("L", shared.getAttribute("__pzn__.size"));
	}

	@Test
	void beanMetadata() throws Exception {
		BeanInfo device = Introspector.getBeanInfo(DeviceApplicationObject.class);
		// In this name order, index 2 below is the DeviceClass descriptor.
		assertEquals(List.of("City", "Country", "DeviceClass", "Latitude", "Longitude", "State"), names(device));
		assertArrayEquals(new String[] { "desktop", "desktop", "desktop", "smartphone", "smartphone", "smartphone", "tablet", "tablet", "tablet" },
			(Object[]) device.getPropertyDescriptors()[2].getValue("enumerationValues"));
		assertEquals(List.of("ReferralHost", "ReferralUrl", "SearchKeywords"), names(Introspector.getBeanInfo(ReferrerApplicationObject.class)));
	}

	private static List names(BeanInfo info) {
		// Keeps the descriptor order, so the list comparisons check the order too.
		return List.of(info.getPropertyDescriptors()).stream().map(PropertyDescriptor::getName).toList();
	}

	@Test
	void browserWithoutAgent() throws Exception {
		// No user-agent is stubbed, so the mock returns null for that header.
		HttpServletRequest request = request(null);
		assertEquals("Other", fire(request, false, "AoBrowser"));
		assertEquals("Unknown", ((BrowserCapability) request.getAttribute("pzn.browser")).getBrowserType());
	}

	@Test
	void geolocationBranches() throws Exception {
		// A latitude alone is not stored: the resolver's place is taken
		HttpSession one = TestRequests.session();
		geolocate(request(one, "wp_ct_latitude", "48.7"));
		assertEquals("40.7", device(one).getLatitude());
		assertEquals("New York", device(one).getCity());
		// The first pair stays
		HttpSession two = TestRequests.session();
		geolocate(request(two, "wp_ct_latitude", "48.7", "wp_ct_longitude", "9.2"));
		// A second pair on the same session does not replace the stored one.
		geolocate(request(two, "wp_ct_latitude", "1", "wp_ct_longitude", "2"));
		assertEquals("9.2", device(two).getLongitude());
		// A failing resolver leaves the coordinates, or nothing
		HttpSession three = TestRequests.session();
		geolocate(request(three, "wp_ct_latitude", "48.7", "wp_ct_longitude", "9.2", "fail", "x"));
		assertEquals("48.7", device(three).getLatitude());
		assertNull(device(three).getCountry());
		HttpSession four = TestRequests.session();
		geolocate(request(four, "fail", "x"));
		assertNull(device(four).getCity());
	}

	@Test
	void referrerBranches() throws Exception {
		ReferrerApplicationObject referrer = referrer(TestRequests.session());
		// A referrer on the request's own server name is not recorded, and neither is one that is
		// not a URL.
		referrer.setReferrer("http://portal.example.com/wps/portal");
		referrer.setReferrer("not a url");
		assertNull(referrer.getReferralUrl());
		String url = "http://ext.example.com/" + "a".repeat(300);
		// Example: the 23-character prefix plus 300 a's makes 323 characters, which are cut to the
		// first 256.
		referrer.setReferrer(url);
		// A later search referrer does not replace the stored URL or host, but its p parameter
		// gives the keywords.
		referrer.setReferrer("https://search.yahoo.com/search?p=red");
		assertEquals(url.substring(0, 256), referrer.getReferralUrl());
		assertEquals("ext.example.com", referrer.getReferralHost());
		assertEquals("red", referrer.getSearchKeywords());
	}

	@Test
	void previewWritesStayLocal() throws Exception {
		HttpSession session = TestRequests.session();
		HttpSession shared = TestRequests.session();
		HttpServletRequest request = request(session);
		request.setAttribute("com.ibm.wps.engine.internal.session", shared);
		// Preview fires leave the objects on the request under pzn.publicRenderParam and
		// pzn.sharedData for the checks below.
		fire(request, true, "AoRenderParam");
		fire(request, true, "AoSharedData");
		Resource params = (Resource) request.getAttribute("pzn.publicRenderParam");
		Resource data = (Resource) request.getAttribute("pzn.sharedData");
		params.put("color", "red");
		data.put("color", "red");
		assertEquals("red", params.get("color"));
		assertEquals("red", data.get("color"));
		// The preview write is visible through the objects but does not reach the shared session.
		assertNull(shared.getAttribute("__pzn__.color"));
		// A non-preview fire on the same session still finds no color, so the preview write did
		// not reach that session either.
		assertEquals("Other", fire(request(session), false, "AoRenderParam"));
	}
}
