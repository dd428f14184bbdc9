package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.PznHttpRequestObjectInterface;
import com.ibm.websphere.personalization.PznRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.PznWpsUtils;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * Records where a user arrived from when the referrer is outside the site: the URL, its host and
 * any search keywords. Values are kept as render parameters and never overwritten once set.
 */
public class ReferrerApplicationObject implements Serializable, SelfInitializingApplicationObject {
	private static final long serialVersionUID = 1L;
	private static final String className = ReferrerApplicationObject.class.getName();
	private static final Logger log = LogFactory.getLog(className);

	private static final String PZNWPSUTILS_CLASS_NAME = "com.ibm.websphere.personalization.utils.PznWpsUtilsImpl";

	private static final String RENDER_PARAM_REFERER_URL_KEY = RenderParameterApplicationObject.pznRenderParameterName("referer.url");
	private static final String RENDER_PARAM_REFERER_HOST_KEY = RenderParameterApplicationObject.pznRenderParameterName("referer.host");
	private static final String RENDER_PARAM_REFERER_SEARCH_KEY = RenderParameterApplicationObject.pznRenderParameterName("referer.searchparams");

	/**
	 * This limit applies to the stored URL, host and keywords. For example, a 300-character
	 * referrer is stored as its first 256 characters.
	 */
	private static final int MAX_RENDER_PARAM_LENGTH = 256;

	private static PznWpsUtils pznWpsUtils;

	static {
		try {
			pznWpsUtils = (PznWpsUtils) Class.forName(PZNWPSUTILS_CLASS_NAME).newInstance();
		} catch (Exception e) {
			log.error(className, "", "Error getting instance of PznWpsUtils", e);
		}
	}

	protected HttpServletRequest httpRequest;
	protected RenderParameterApplicationObject rpao;
	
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
		context.setRequestAttribute(className, this);
		
		rpao = new RenderParameterApplicationObject();
		rpao.init(context);
	}

	/**
	 * Returns the user's referral URL (if referred from outside the site).
	 * 
	 * @return User's referral URL
	 */
	public String getReferralUrl() {
		return getFirstParamValue(RENDER_PARAM_REFERER_URL_KEY);
	}

	/**
	 * Returns the host portion of the user's referral URL (if referred from outside the site).
	 * 
	 * @return User's referral URL host
	 */
	public String getReferralHost() {
		return getFirstParamValue(RENDER_PARAM_REFERER_HOST_KEY);
	}
	
	/**
	 * Returns the search keywords from the user's referral URL (if referred from outside the site and from a recognized 
	 * search engine, i.e., Google, Yahoo, Bing, Ask, AOL).
	 * 
	 * @return User's search keywords
	 */
	public String getSearchKeywords() {
		return getFirstParamValue(RENDER_PARAM_REFERER_SEARCH_KEY);
	}

	/**
	 * Set the referrer URL.
	 * <p>
	 * If the URL is external to the site, the URL, its host and any search keywords are stored as render 
	 * parameters, unless they were already set.
	 * 
	 * @param referrer Referrer URL.
	 */
	public void setReferrer(String referrer) {
		String methodName = "setReferrer";

		if (log.isDebugEnabled()) {
			log.debug(methodName, "Referral URL: " + referrer);
		}
		if (referrer != null) {
			try {
				URL url = new URL(referrer);
				// Internal referrers are not stored at all.
				if (pznWpsUtils.isInternalUrl(this.httpRequest, url)) {
					if (log.isDebugEnabled()) {
						log.debug(methodName, "Referer is internal URL - not stored");
					}
				} else {
					// Strip off everything from the /!ut/p/ marker on
					int index = referrer.indexOf("/!ut/p/");
					if (index != -1) {
						referrer = referrer.substring(0, index);
					}
					// The URL object was parsed from the full referrer before stripping and
					// truncation, so the host and query below come from the untruncated URL.
					if (referrer.length() > MAX_RENDER_PARAM_LENGTH) {
						referrer = referrer.substring(0, MAX_RENDER_PARAM_LENGTH);
					}
					// putIfNew keeps the first stored value, so a later external referrer does not
					// replace it.
					rpao.putIfNew(RENDER_PARAM_REFERER_URL_KEY, referrer);

					String host = url.getHost();
					if (host != null) {
						if (host.length() > MAX_RENDER_PARAM_LENGTH) {
							host = host.substring(0, MAX_RENDER_PARAM_LENGTH);
						}
						rpao.putIfNew(RENDER_PARAM_REFERER_HOST_KEY, host);

						String searchParams = url.getQuery();
						if (searchParams != null) {
							// Hosts are matched by substring, in this order. For example, any host
							// containing "ask" uses the q parameter.
							if (host.contains("google")) {
								parseSearchParams(searchParams, "q");
							} else if (host.contains("yahoo")) {
								parseSearchParams(searchParams, "p");
							} else if (host.contains("bing") || host.contains("ask") || host.contains("aol")) {
								parseSearchParams(searchParams, "q");
							}
						}
					}
					if (log.isDebugEnabled()) {
						log.debug(methodName, "Referer is external URL - stored");
					}
				}
			} catch (MalformedURLException mue) {
				if (log.isDebugEnabled()) {
					log.debug(methodName, "Malformed Referer URL - not stored");
				}
			}
		}
	}

	/**
	 * Requires init to have run first, because rpao is set only there.
	 */
	private String getFirstParamValue(String renderParam) {

		String[] values = (String[])rpao.get(renderParam);
		if (values != null) {
			return values[0];
		} else {
			return null;
		}
	}
	
	private void parseSearchParams(String searchParams, String keywordParam) {

		if (searchParams != null) {
			// Only the first token that starts with the prefix is used. The match is
			// case-sensitive. Keywords are URL-decoded, so "+" becomes a space, and then
			// truncated.
			StringTokenizer st = new StringTokenizer(searchParams,"&");
			String prefix = keywordParam + "=";
			while (st.hasMoreTokens()) {
				String token = st.nextToken();
				if (token.startsWith(prefix)) {
					String keywords = token.substring(prefix.length());
					try {
						keywords = URLDecoder.decode(keywords, "UTF-8");
						if (keywords.length() > MAX_RENDER_PARAM_LENGTH) {
							keywords = keywords.substring(0, MAX_RENDER_PARAM_LENGTH);
						}
					} catch (UnsupportedEncodingException uee) {
						// UTF-8 is supported
					}
					rpao.putIfNew(RENDER_PARAM_REFERER_SEARCH_KEY, keywords);
					break;
				}
			}
		}
	}
}
