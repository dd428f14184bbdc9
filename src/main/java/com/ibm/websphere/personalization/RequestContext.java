package com.ibm.websphere.personalization;

/**
 * The context that a rule runs in: one request object, and whether the request previews content.
 * Portlet attributes are kept with the request attributes.
 */
public class RequestContext {

	private final PznRequestObjectInterface request;
	private boolean previewMode;

	/**
	 * @param request the request the rules run for
	 */
	public RequestContext(PznRequestObjectInterface request) {
		this.request = request;
	}

	public PznRequestObjectInterface getPznRequestObjectInterface() {
		return request;
	}

	public Object getRequestAttribute(String name) {
		return request.getRequestAttribute(name);
	}

	public void setRequestAttribute(String name, Object value) {
		request.setRequestAttribute(name, value);
	}

	public void setPortletAttribute(String name, Object value) {
		request.setRequestAttribute(name, value);
	}

	public boolean isPreviewMode() {
		return previewMode;
	}

	/**
	 * Set by whoever builds the context for a preview request.
	 */
	public void setPreviewMode(boolean previewMode) {
		this.previewMode = previewMode;
	}

	/**
	 * @return the session attribute pzn.userName that a scheduled task sets, or else the remote
	 * user
	 */
	public String getRequestUsername() {
		Object user = request.getSessionAttribute("pzn.userName");
		return user != null ? user.toString() : request.getRemoteUser();
	}
}
