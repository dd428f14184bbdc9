package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.PznHttpRequestObjectInterface;
import com.ibm.websphere.personalization.PznRequestObjectInterface;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.applicationObjects.preview.PreviewRenderParameterApplicationObject;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.PreviewObjectCreator;
import com.ibm.websphere.personalization.resources.Resource;

import java.lang.reflect.Constructor;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;

/*
 * Application object proxy class for implementing portlet public render parameters.
 * This object wraps a PublicRenderParameterHelper object which is instantiated
 * reflectively.
 * <p>
 * Portlet public render parameters allows one portlet to configure another.  
 * The property pzn.publicRenderParam is the application object which wraps the 
 * public render parameter objects.
 * </p>
 * <p>
 * Example: in JSP pages <code>${pzn.publicRenderParam.documentSelection}</code>
 * </p>
 */
public class RenderParameterApplicationObject extends DynamicApplicationObject implements SelfInitializingApplicationObject,Resource, PreviewObjectCreator
{
    private static final long serialVersionUID = 1L;

    private static final Logger log = LogFactory.getLog(RenderParameterApplicationObject.class);
    private static final String className = RenderParameterApplicationObject.class.getName();
    /**
     * Namespace that qualifies PZN public render parameter names; see pznRenderParameterName.
     */
    private static final String PZN_NAMESPACE_URI = "http://www.ibm.com/xmlns/prod/websphere/portal/publicparams/pzn";

    /**
     * Reference to constructor for PublicRenderParameterHelper
     */
    private static Constructor<Resource> renderParameterHelperConstructor;
    
    /**
     * Creates a qualified name for the specified local attribute name.
     * The returned attribute name will be qualified by the PZN public
     * rendering parameter namespace.
     * @param local the attribute name
     * @return the qualified attribute name
     */
    public static String pznRenderParameterName(String local) {
    	// QName.toString yields "{namespace}local", so pznRenderParameterName("doc") returns "{" +
    	// PZN_NAMESPACE_URI + "}doc".
    	return new QName(PZN_NAMESPACE_URI, local).toString(); 
    }
    
    /**
     * Reference to PublicRenderParameterHelper object.
     */
    private Resource publicRenderParameters;
    
    // look up the helper constructor reflectively
    static {
        // Resolved by class name once, at class load. The helper needs a public constructor taking
        // an HttpServletRequest. On failure the error is logged and the constructor reference
        // stays null.
        try {
        	renderParameterHelperConstructor = (Constructor<Resource>)Class.forName(
        			"com.ibm.websphere.personalization.utils.PublicRenderParameterHelper").getConstructor(new Class[] {HttpServletRequest.class});
        }
        catch (Exception e) {
        	log.error(className,"","Failed to find constructor for class PublicRenderParameterHelper",e);
        }
    }
    
    /**
     * Called when this application object is first initialized. Instantiates
     * the PublicRenderParameterHelper for the current request and registers
     * this object as the pzn.publicRenderParam portlet attribute.
     * @param context the render context
     */
    public void init(RequestContext context) {
    	// Runs first because getRequest below reads the inherited context field.
    	super.init(context);
    	
    	// instantiate portlet helper
    	try {
    	    // The helper receives whatever getRequest returns, which is null outside an HTTP
    	    // request. Any exception here, including one caused by a failed static lookup, is
    	    // logged and leaves the helper unset.
    	    this.publicRenderParameters = renderParameterHelperConstructor.newInstance(
    	            new Object[] { getRequest() });
    	} catch (Exception e) {
    		log.error(className,"init","Failed to instantiate PublicRenderParameterHelper object",e);
    	}
        // Registered outside the try, so pzn.publicRenderParam is set even when the helper could
        // not be built.
        context.setPortletAttribute("pzn.publicRenderParam",this);
    }
    
    /**
     * Creates a preview object backed by local attributes
     */
    public Resource createProfileObject(String name,RequestContext context) {
        // A fresh preview object on every call. Its init builds its own helper and also registers
        // it under pzn.publicRenderParam.
        Resource profileObject = new PreviewRenderParameterApplicationObject();
        ((PreviewRenderParameterApplicationObject)profileObject).init(context);
        return profileObject;
    }
    
    /**
     * Looks up a public render parameter using the specified key.
     *
     * @param key the attribute key
     * @return the object value for the specified key or null if it isn't
     */
    public Object get(String key) {
        if (log.isEntryExitEnabled()) {
            log.entering(className, "get", new Object[] { key });
        }
        
        // A null key returns null without consulting the helper.
        Object ret = null;
        if (key != null) {
        	ret = this.publicRenderParameters.get(key);
        }
        
        if (ret == null && log.isDebugEnabled()) {
            log.debug("get","Attribute '"+key+"' not found");
        }
        
        if (log.isEntryExitEnabled()) {
            log.exiting(className,"get",ret);
        }
        return ret;
    }
    
    /**
     * Delegates straight to the helper, so the key set and its order are whatever the helper
     * reports.
     */
    public Enumeration keys()
    {
        if (log.isEntryExitEnabled()) {
            log.entering(className, "keys");
        }
        
        Enumeration keyEnum = this.publicRenderParameters.keys();
           
        if (log.isEntryExitEnabled()) {
            log.exiting(className,"keys");
        }
        
        return keyEnum;
    }

    /**
     * Sets a new object value 
     * 
     * @param key the attribute key
     * @param value the value of the attribute
     */
    public void put(String key, Object value)
    {
        if (log.isEntryExitEnabled()) {
            log.entering(className, "put", new Object[] { key, value });
        }
        
        // Null keys or values are ignored silently. Only String and String[] reach the helper; any
        // other type is logged as a warning and dropped.
        if (key != null && value != null) {
            
            if (value instanceof String  || value instanceof String[]) {
            	this.publicRenderParameters.put(key, value);

            } else {
                log.warning("put","Cannot store instance of non-string class "+value.getClass().getName());
            }
        }
        
        if (log.isEntryExitEnabled()) {
            log.exiting(className,"put");
        }
    }
    
    /**
     * Sets a new object value only if no value is stored for the key yet
     * 
     * @param key the attribute key
     * @param value the value of the attribute
     */
    public void putIfNew(String key, Object value)
    {
        if (log.isEntryExitEnabled()) {
            log.entering(className, "putIfNew", new Object[] { key, value });
        }
        
        if (key != null && value != null) {
            
            // Same type rule as put. Any existing value blocks the write, so the first value
            // stored wins.
            if (value instanceof String  || value instanceof String[]) {
                // only write the value if there is no current value
                if (this.publicRenderParameters.get(key) == null) {
                	this.publicRenderParameters.put(key, value);
                }

            } else {
                log.warning("putIfNew","Cannot store instance of non-string class "+value.getClass().getName());
            }
        }
        
        if (log.isEntryExitEnabled()) {
            log.exiting(className,"putIfNew");
        }
    }

    /**
     * Removes an object value 
     * 
     * @param key the attribute key
     */
    public void remove(String key)
    {
        if (log.isEntryExitEnabled()) {
            log.entering(className, "remove", new Object[] { key });
        }
        
        if (key != null) {
        	this.publicRenderParameters.remove(key);
        }
        
        if (log.isEntryExitEnabled()) {
            log.exiting(className,"remove");
        }
    }

    /**
     * Returns the HTTP servlet request object
     * @return the HTTP servlet request or null if not in HTTP environment
     */
    private HttpServletRequest getRequest() {
        // Null when there is no context or the request object is not HTTP-backed; init then passes
        // null to the helper constructor.
        HttpServletRequest ret = null;
        if (this.context != null) {
            PznRequestObjectInterface req = context.getPznRequestObjectInterface();
        	if (req != null && req instanceof PznHttpRequestObjectInterface)
        		ret = 
        			( (PznHttpRequestObjectInterface)req).getServletRequest();
        }
        return ret;
    }
}
