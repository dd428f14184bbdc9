package com.ibm.websphere.personalization.util;

import com.ibm.portal.model.LocalizedContext;
import com.ibm.portal.model.PortalLocalizedContextHome;
import com.ibm.websphere.personalization.PznHttpRequestObjectInterface;
import com.ibm.websphere.personalization.PznRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.applicationObjects.SelfInitializingApplicationObject;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.http.HttpServletRequest;

/**
 *  Specifies browser characteristics of a user request.
 *  <ul>
 *  <li><em>acceptMimeTypes:</em> String array that specifies browsers' mime accept types. These are 
 *     defined in the &quot;accept&quot; header of the browsers' HTTP requests.</li>
 *  <li><em>acceptLanguage:</em> String taken from the preferred portal locale if available, otherwise
 *     from the &quot;accept-language&quot; header of an HTTP request.  </li>
 *  <li><em>agent:</em> String that specifies the request's &quot;user agent&quot; header, in lower case.</li>
 *  <li><em>allowsCookies:</em> Boolean value indicating whether the browser software indicates support 
 *     for cookies. Set through setAdditionalProperties. </li>
 *  <li><em>browserType:</em> String determined from the agent value. Values include: <em>Firefox, Opera,
 *      Netscape, Chrome, Safari, Internet Explorer, Mozilla, Other,</em> and <em>Unknown.</em></li>
 *  <li><em>fullVersion:</em> Float value that furnishes the major and minor version of the browser software. 
 *  	For example, version 2.01 yields <em>fullVersion</em>=2.01.</li>
 *  <li><em>javaEnabled:</em> Boolean value indicating whether the browser software indicates support 
 *     for Java. Set through setAdditionalProperties. </li>
 *  <li><em>majorVersion:</em> Integer that furnishes only the major version of the browser software. 
 *  	For example, version 2.01 yields <em>majorVersion</em>=2.</li>
 *  <li><em>platform:</em> String indicating the nominal client operating system.</li>   
 *  <li><em>plugins:</em> String array that identifies the plug-in components registered with the browser.
 *     Set through setAdditionalProperties. </li>
 *  <li><em>referer:</em> String taken from the &quot;Referer&quot; header of the request, or
 *     <em>None</em> if the header is missing or empty.</li>
 *  <li><em>remoteHost:</em> String containing the HTTP remote host value.</li>
 *  <li><em>remoteUser:</em> String containing the HTTP remote user value, or <em>Unknown</em>.</li>

 *  <li><em>request:</em> Saves a reference to the HTTPServletRequest.</li>
 *  </ul>
 */
public class BrowserCapability implements java.io.Serializable, SelfInitializingApplicationObject {
    private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-E76 and 5724-E77, (C) Copyright Sample Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor."; //$NON-NLS-1$

    private static final Logger log = LogFactory.getLog(BrowserCapability.class);

    /**
     * Mozilla
     */
    private static final String BROWSER_TYPE_MOZILLA = "Mozilla";

    /**
     * Internet Explorer
     */
    private static final String BROWSER_TYPE_IE = "Internet Explorer";

    /**
     * Safari
     */
    private static final String BROWSER_TYPE_SAFARI = "Safari";

    /**
     * Opera
     */
    private static final String BROWSER_TYPE_OPERA = "Opera";

    /**
     * Netscape
     */
    private static final String BROWSER_TYPE_NETSCAPE = "Netscape";
    
    /**
     * Firefox
     */
    private static final String BROWSER_TYPE_FIREFOX = "Firefox";
    
    /**
     * Chrome
     */
    private static final String BROWSER_TYPE_CHROME = "Chrome";

    /**
     * "Other"
     */
    private static final String BROWSER_TYPE_UNRECOGNIZED = "Other";
    /* These are the attributes, and their default values. */
    protected Integer majorVersion = new Integer(0);
    /**
     * Stays 0 unless a version is parsed from the agent. The finally block in setFullVersion keeps
     * it non-null.
     */
    protected Float fullVersion = new Float(0);
    protected String browserType = "Unknown"; //$NON-NLS-1$
    protected String agent;
    /**
     * Trimmed and lower case, whereas agent is lower case but untrimmed. setAgent sets both to
     * null together when the header is absent.
     */
    private String lowerCaseAgent;
    protected String remoteHost = "Unknown"; //$NON-NLS-1$
    protected String remoteUser = "Unknown"; //$NON-NLS-1$
    protected String acceptLanguage;
    protected Boolean javaEnabled;
    protected String[] acceptMimeTypes = null;
    protected String[] plugins = null;
    protected String referer;
    protected HttpServletRequest request;
    protected Boolean allowsCookies;
    protected String platform = null;
    private Context _initialContext = null;
    /**
     * Looked up in init. It stays null if the lookup fails, and setAcceptLanguage then falls back
     * to the accept-language header.
     */
    private PortalLocalizedContextHome _portalLocalizedContextHome = null;

    public String getAcceptLanguage() {
        return acceptLanguage;
    }

    /**
     * @return the mime accept types
     */
    public String[] getAcceptMimeTypes() {
        return acceptMimeTypes;
    }

    public String getAgent() {
        return agent;
    }

    public Boolean getAllowsCookies() {
        return allowsCookies;
    }

    public String getBrowserType() {
        return browserType;
    }

    public Float getFullVersion() {
        return fullVersion;
    }

    public Boolean getJavaEnabled() {
        return javaEnabled;
    }

    public Integer getMajorVersion() {
        return majorVersion;
    }

    public String getPlatform() {
        return platform;
    }

    public String[] getPlugins() {
        return plugins;
    }

    public String getReferer() {
        return referer;
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public String getRemoteUser() {
        return remoteUser;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    private void setAcceptLanguage() {

        if (log.isEntryExitEnabled()) {
            log.entering(BrowserCapability.class.getName(), "setAcceptLanguage"); //$NON-NLS-1$
        }

        if (_portalLocalizedContextHome != null) {
            LocalizedContext localizedContext = 
                _portalLocalizedContextHome.getLocalizedContext(getRequest());
                Locale preferredLocale = 
                localizedContext.getPreferredLocale(localizedContext.getSupportedLocales());
                acceptLanguage = preferredLocale.toString();
                if (log.isDebugEnabled()) {
                    log.debug("setAcceptLanguage", "portalLocalizedContextHome not null", acceptLanguage); //$NON-NLS-1$ //$NON-NLS-2$
                }
        } else {
            // If the header is absent, acceptLanguage is null.
            acceptLanguage = request.getHeader("accept-language"); //$NON-NLS-1$
        }

        if (log.isEntryExitEnabled()) {
            log.exiting(BrowserCapability.class.getName(), "setAcceptLanguage", acceptLanguage); //$NON-NLS-1$
        }
    }

    private void setAcceptMimeTypes() {
        String tmpTypes;
        tmpTypes = request.getHeader("accept"); //$NON-NLS-1$
        java.util.Vector accepts = new java.util.Vector();

        // A missing or empty header yields an empty array, not null. Tokens are not trimmed and
        // keep any parameters, for example "text/html, application/xml;q=0.9" gives "text/html"
        // and " application/xml;q=0.9".
        if (tmpTypes != null && tmpTypes.length() > 0) {
            java.util.StringTokenizer tokenizer =
                new java.util.StringTokenizer(tmpTypes, ","); //$NON-NLS-1$
            while (tokenizer.hasMoreTokens()) {
                accepts.addElement(tokenizer.nextToken());
            }
        }

        acceptMimeTypes = new String[accepts.size()];
        accepts.copyInto(acceptMimeTypes);

    }

    /**
     *
     * @param platform string containing the user's operating system platform
     * @param allowsCookies true if cookies are enabled in the client
     * @param javaEnabled true if java is enabled in the client
     * @param pluginArray list of plugins loaded in the client
     * @param referer string containing the 'referer' HTTP header
     */

    public void setAdditionalProperties(
        String platform,
        boolean allowsCookies,
        boolean javaEnabled,
        java.util.Vector pluginArray,
        String referer)
    {
        
        // Each setter has its own handler, so one failure does not skip the rest. A null plugin
        // Vector, for example, is logged and leaves plugins unchanged.
        try {
            setJavaEnabled(javaEnabled);
        } catch (RuntimeException e) {
            log.error(BrowserCapability.class.getName(),
                "setAdditionalProperties",  //$NON-NLS-1$
                "error setting JavaEnabled flag", e);} //$NON-NLS-1$

        try {
        setPlugins(pluginArray);
	} catch (RuntimeException e) {
            log.error(BrowserCapability.class.getName(),
                "setAdditionalProperties",  //$NON-NLS-1$
                "error setting plugins", e);} //$NON-NLS-1$

        try {
        setReferer(referer);
	} catch (RuntimeException e) {
            log.error(BrowserCapability.class.getName(),
                "setAdditionalProperties",  //$NON-NLS-1$
                "error setting Referer attribute", e);} //$NON-NLS-1$

        try {
        setAllowsCookies(allowsCookies);
	} catch (RuntimeException e) {
            log.error(BrowserCapability.class.getName(),
                "setAdditionalProperties",  //$NON-NLS-1$
                "error setting AllowCookies flag", e);} //$NON-NLS-1$

        try {
        setPlatform(platform);
	} catch (RuntimeException e) {
            log.error(BrowserCapability.class.getName(),
                "setAdditionalProperties",  //$NON-NLS-1$
                "error setting Platform attribute", e);} //$NON-NLS-1$
    }

    /**
     * Sets the agent attribute from the request.
     */
    private void setAgent() {
        // convert agent to lower case once so we don't have to do it on every test
        String userAgent = request.getHeader("user-agent"); //$NON-NLS-1$
        // No user-agent header clears both fields, which leaves browserType as it was.
        if (userAgent == null) {
            agent = null;
            lowerCaseAgent = null;
            return;
        }
        agent = userAgent.toLowerCase();
        lowerCaseAgent = agent.trim().toLowerCase();
    }

    private void setAllowsCookies(boolean allows) {
        allowsCookies = new Boolean(allows);
    }

    /**
     * Determines the browser type from the value of the user-agent header.
     * The agent is checked, in this order, for "firefox" (Firefox),
     * "america online" (Mozilla), "opera" (Opera), "netscape" (Netscape),
     * "chrome" (Chrome), "safari" (Safari), "msie" or "microsoft internet
     * explorer" or "microsoft pocket internet explorer" (Internet Explorer)
     * and "mozilla" (Mozilla); otherwise the browserType is "Other".
     * A missing or blank agent leaves the browserType unchanged.
     */
    private void setBrowserType() {
        int ls_dot = 0;

        // A blank or missing agent leaves browserType unchanged: "Unknown" on first use, or the
        // value from an earlier request. Order matters because agents contain several tokens.
        // Firefox agents also contain "mozilla", and Chrome agents also contain "safari", so the
        // more specific tests come first.
        if (agent != null && agent.trim().length() > 0) {
            if (lowerCaseAgent.indexOf("firefox") >= 0) {
                browserType = BROWSER_TYPE_FIREFOX;
            } else if (lowerCaseAgent.indexOf("america online") >= 0) {
                browserType = BROWSER_TYPE_MOZILLA;
            } else if (lowerCaseAgent.indexOf("opera") >= 0) {
                browserType = BROWSER_TYPE_OPERA;
            } else if (lowerCaseAgent.indexOf("netscape") >= 0) {
                browserType = BROWSER_TYPE_NETSCAPE;
            } else if (lowerCaseAgent.indexOf("chrome") >= 0) {
            	browserType = BROWSER_TYPE_CHROME;
            } else if (lowerCaseAgent.indexOf("safari") >= 0) {
            	browserType = BROWSER_TYPE_SAFARI;
            } else if (lowerCaseAgent.indexOf("msie") >= 0
                || lowerCaseAgent.indexOf("microsoft internet explorer") >= 0
                || lowerCaseAgent.indexOf("microsoft pocket internet explorer") >= 0) {
                browserType = BROWSER_TYPE_IE;
            } else if (lowerCaseAgent.indexOf("mozilla") >= 0) {
                browserType = BROWSER_TYPE_MOZILLA;
            } else {
                browserType = BROWSER_TYPE_UNRECOGNIZED;
            }
        }
    }

    /**
     * Extracts the full version number from the agent string.
     */
    private void setFullVersion() {
        String version = null;
        String browserTypeTag = null;
        try {
            // Comparing with == works because browserType is only ever assigned one of these
            // constants or the initial "Unknown". Chrome, Other and Unknown get no tag, so their
            // fullVersion is left as it was.
            if (getBrowserType() == BROWSER_TYPE_IE) {
                // IE agent contains version after "msie "
                browserTypeTag = "msie"; //$NON-NLS-1$
            }
            else if (getBrowserType() == BROWSER_TYPE_MOZILLA) {
                // Mozilla agent contains version after "mozilla/"
                browserTypeTag = "mozilla"; //$NON-NLS-1$
            }
            else if (getBrowserType() == BROWSER_TYPE_NETSCAPE) {
                // Netscape agent contains version after "netscape/"
                browserTypeTag = "netscape"; //$NON-NLS-1$
            }
            else if (getBrowserType() == BROWSER_TYPE_OPERA) {
                // Opera agent contains version after "opera/"
                browserTypeTag = "opera"; //$NON-NLS-1$
            }
            else if (getBrowserType() == BROWSER_TYPE_SAFARI) {
            	// Safari agent contains version after "safari/"
            	browserTypeTag = "safari";
            }
            else if (getBrowserType() == BROWSER_TYPE_FIREFOX) {
            	browserTypeTag = "firefox";
            }
            
            if (browserTypeTag != null) {
                int tagIndex = lowerCaseAgent.indexOf(browserTypeTag);
                if (tagIndex >= 0) {
                    // found tag in agent string
                    int start = tagIndex + browserTypeTag.length() + 1;
                    int end = lowerCaseAgent.indexOf(' ', start);
                    if (end >= 0) {
                        // found end of version value in agent string after tag
                        version = lowerCaseAgent.substring(start, end);
                    } else {
                        // missing end of version value in agent string after tag
                        version = lowerCaseAgent.substring(start);
                    }
                } else {
                    // tag not found in agent string
                    // this is not an error since some clients may not include the
                    // version number in the string
                    if (log.isDebugEnabled()) {
                        log.debug("setFullVersion",  //$NON-NLS-1$
                            "browser type tag not found in agent string, unable to determine version"); //$NON-NLS-1$
                    }
                }
            } else {
                // do not know how to determine version number from agent string
                // for this type of browser
                if (log.isDebugEnabled()) {
                    log.debug("setFullVersion",  //$NON-NLS-1$
                        "unable to determine version for unknown browser type " + this); //$NON-NLS-1$
                }
            }

            if (log.isDebugEnabled()) {
                log.debug("setFullVersion",  //$NON-NLS-1$
                    "version",  //$NON-NLS-1$
                    version);
            }

            // parse reads only the leading number, so "6.0;" after "msie " gives 6.0 and "3.6.13"
            // gives 3.6. An empty version, when the tag ends the agent, throws ParseException.
            // That is logged and leaves fullVersion unchanged.
            if (version != null) {
                // parse with a fixed locale so the decimal separator is always '.'
                NumberFormat fmt = NumberFormat.getNumberInstance(Locale.ENGLISH);
                Number number = fmt.parse(version);
                fullVersion = new Float(number.floatValue());
            }
        } catch (ParseException e) {
            log.error(BrowserCapability.class.getName(),
                "setFullVersion",  //$NON-NLS-1$
                "error parsing full version from agent " + this, e); //$NON-NLS-1$
        } catch (RuntimeException e) {
            log.error(BrowserCapability.class.getName(),
                "setFullVersion",  //$NON-NLS-1$
                "error determining full version from agent " + this, e); //$NON-NLS-1$
        } finally {
            // Guarantees a non-null fullVersion for setMajorVersion even if a handler above ran.
            if (fullVersion == null) {
                // set default
                if (log.isDebugEnabled()) {
                    log.debug("setFullVersion",  //$NON-NLS-1$
                        "version not found, defaulting to 0.0 " + this); //$NON-NLS-1$
                }
                fullVersion = new Float(0);
            }
        }
    }


    private void setJavaEnabled(boolean b) {
        javaEnabled = new Boolean(b);
    }


    /**
     * Truncates toward zero: 5.0 gives 5 and 3.6 gives 3.
     */
    private void setMajorVersion() {
        if (fullVersion != null)
            majorVersion = new Integer(fullVersion.intValue());
    }

    private void setPlatform(String platform) {
        this.platform = platform;
    }

    private void setPlugins(java.util.Vector pluginArray) {
        plugins = new String[pluginArray.size()];
        pluginArray.copyInto(plugins);
    }

    private void setReferer(String refererHeader) {
        referer = refererHeader;
        // Both a missing and an empty referer become "None".
        if (referer == null || referer.length() < 1)
            referer = "None"; //$NON-NLS-1$
    }

    private void setRemoteHost() {
        remoteHost = request.getRemoteHost();
    }

    private void setRemoteUser() {
        remoteUser = request.getRemoteUser();
        // An unauthenticated request has no remote user, so the "Unknown" default is restored.
        if (remoteUser == null) {
            remoteUser = "Unknown"; //$NON-NLS-1$
        }
    }
    /**
     * Set the request.  After setting the request call the methods for
     * each of the attributes to set up the object.
     * @param request the http servlet request
     */
    public void setRequest(HttpServletRequest request) {
        // The request must be non-null, since the setters read its headers. Order matters: browser
        // type needs the agent, full version needs the browser type, and major version needs the
        // full version.
        this.request = request;
        setAgent();
        setBrowserType();
        setFullVersion();
        setMajorVersion();
        setRemoteHost();
        setRemoteUser();
        setAcceptLanguage();
        setAcceptMimeTypes();
        // Overwrites any referer given earlier through setAdditionalProperties. Call that method
        // after this one for its values to stay.
        setReferer(request.getHeader("Referer"));
    }

    /**
     * Initialization method for the Application Object
     * 
     * @param ctx is the context of the request
     */
    public void init(RequestContext ctx) {
		if (log.isEntryExitEnabled()) {
			log.entering(BrowserCapability.class.getName(), 
						 "init(RequestContext ctx)"); //$NON-NLS-1$
		}

        try {
            // A failed lookup is logged only when debug is enabled, and init continues with the
            // localized-context home null.
            _initialContext = new InitialContext();
            _portalLocalizedContextHome = (PortalLocalizedContextHome) 
                _initialContext.lookup("portal:service/model/PortalLocalizedContextHome");
            _initialContext.close();
        } catch (NamingException namingException) {
            if (log.isDebugEnabled()) {
                log.error(BrowserCapability.class.getName(), 
						  "init(RequestContext ctx)", //$NON-NLS-1$
						  "javax.naming.NamingException",
                          namingException);
            }
        }

        PznRequestObjectInterface pznRequestObjectInterface = ctx.getPznRequestObjectInterface();

        // For a non-HTTP request object, setRequest is never called, so request stays null and the
        // attributes keep their defaults.
        if (pznRequestObjectInterface instanceof PznHttpRequestObjectInterface) {
            setRequest(((PznHttpRequestObjectInterface) pznRequestObjectInterface).getServletRequest());   
        }

        // Published under "pzn.browser" even when no request was set.
        ctx.setRequestAttribute("pzn.browser", this);
        if (log.isEntryExitEnabled()) {
            log.exiting(BrowserCapability.class.getName(), 
						"init(RequestContext ctx)", //$NON-NLS-1$
						acceptLanguage);
        }
    }

    /**
     * @see java.lang.Object
     */
    public String toString() {
        StringBuffer result = new StringBuffer("BrowserCapability:  "); //$NON-NLS-1$
        result.append("acceptLanguage=" + acceptLanguage); //$NON-NLS-1$
        result.append(", agent=" + agent); //$NON-NLS-1$
        result.append(", browserType=" + browserType); //$NON-NLS-1$
        result.append(", platform=" + platform); //$NON-NLS-1$
        result.append(", referer=" + referer); //$NON-NLS-1$
        result.append(", remoteHost=" + remoteHost); //$NON-NLS-1$
        result.append(", remoteUser=" + remoteUser); //$NON-NLS-1$
        // Arrays are appended with their default toString, which shows an identity hash rather
        // than their contents.
        result.append(", acceptMimeTypes=" + acceptMimeTypes); //$NON-NLS-1$
        result.append(", allowsCookies=" + allowsCookies); //$NON-NLS-1$
        result.append(", fullVersion=" + fullVersion); //$NON-NLS-1$
        result.append(", javaEnabled=" + javaEnabled); //$NON-NLS-1$
        result.append(", majorVersion=" + majorVersion); //$NON-NLS-1$
        result.append(", plugins=" + plugins); //$NON-NLS-1$
        return result.toString();
    }

}
