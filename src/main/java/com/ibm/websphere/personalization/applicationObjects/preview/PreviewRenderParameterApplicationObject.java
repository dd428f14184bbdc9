package com.ibm.websphere.personalization.applicationObjects.preview;

import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.applicationObjects.RenderParameterApplicationObject;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Preview variant that keeps writes in a local table, so real public render parameters never
 * change; reads fall back to them.
 */
public class PreviewRenderParameterApplicationObject extends RenderParameterApplicationObject
{
    private static final long serialVersionUID = 1L;
    
    private static final Logger log = LogFactory.getLog(PreviewRenderParameterApplicationObject.class);
    private static final String className = PreviewRenderParameterApplicationObject.class.getName();

    private Hashtable<String,Object> attributes;
    
    /**
     * Called when this application object is first initialized.  Creates a
     * new, empty attributes table.
     */
    public void init(RequestContext context) {
        // super.init builds the real helper and registers this object under pzn.publicRenderParam;
        // the fallback in get depends on that helper.
        super.init(context);
        // storage for temp attributes that are not persisted
        attributes = new Hashtable<String,Object>();
    }
    
    /**
     * Looks up a locally stored attribute using the specified key and, if
     * not found, falls back to the public render parameters.
     *
     * @param key the attribute key
     * @return the object value for the specified key or null if it isn't
     */
    public Object get(String key) {
        if (log.isEntryExitEnabled()) {
            log.entering(className, "get", new Object[] { key });
        }
        
        Object ret = attributes.get(key);
        // Local values win; only a missing local key falls back to the real parameters.
        if (ret == null) {
            ret = super.get(key);
        } 
        
        if (log.isEntryExitEnabled()) {
            log.exiting(className,"get",ret);
        }
        return ret;
    }
    
    /**
     * Lists only local keys, not keys reachable through the fallback in get.
     */
    public Enumeration<String> keys() {
        return attributes.keys();
    }

    /**
     * Sets a new object value 
     * 
     * @param key the attribute key
     * @param value the value of the attribute
     */
    public void put(String key, Object value) {
        if (log.isEntryExitEnabled()) {
            log.entering(className, "put", new Object[] { key, value });
        }
        
        // Unlike the parent, any value type is accepted here.
        attributes.put(key,value);
        
        if (log.isEntryExitEnabled()) {
            log.exiting(className,"put","");
        }
    }
    
    /**
     * Removes an object value 
     * 
     * @param key the attribute key
     */
    public void remove(String key) {
        if (log.isEntryExitEnabled()) {
            log.entering(className, "remove", new Object[] { key });
        }
        
        // Removes only the local entry; a real parameter under the same key stays visible through
        // get.
        this.attributes.remove(key);
        
        if (log.isEntryExitEnabled()) {
            log.exiting(className,"remove","");
        }
    }
}
