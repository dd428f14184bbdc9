package com.ibm.websphere.personalization;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.rules.RuntimeRuleExecutor;

import java.util.Map;

/**
 * The RuleExecutor class is invoked at runtime to execute rules in the Rules Engine.
 * RuleExecutor is a wrapper of RuntimeRuleExecutor.
 */
public class RuleExecutorRuntime extends AbstractRuleExecutor {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " +
		"(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	// Trace
	private static final Logger log = LogFactory.getLog(RuleExecutorRuntime.class);

	// Profiling Log
	private static final Logger profLog = LogFactory.getProfilingLog();


	// This is the rule executor
	protected RuntimeRuleExecutor tp = new RuntimeRuleExecutor();


	/**
	 * Construct new RuleExecutor.
	 */
	public RuleExecutorRuntime() {
	}

	/**
	 * Executes the given rule from the default collection and returns its result.
	 *
	 * @param requestContext The interface to the HTTP or JSR168 request context.
	 * @param ruleParams The input parameters for this rule
	 * @param ruleId the fully qualified path and name of the rule
	 */
	public Object fire(RequestContext requestContext, Map ruleParams, String ruleId) throws Exception {
	    // Call the variant of fire which allows for null collection (default)
	    return fire(requestContext, ruleParams, null, ruleId);
	}
    
    /**
     * Executes the given rule and returns its result in JSON form.
     *
     * @param requestContext The interface to the HTTP or JSR168 request context.
     * @param ruleParams The input parameters for this rule
     * @param ruleId the fully qualified path and name of the rule
     */
	public Object fireJSON(RequestContext requestContext, Map ruleParams, String ruleId) throws Exception {
	        // ruleId is passed in the collection position, so runJSON receives it as its first
	        // argument. The ruleId slot stays null.
	        return fireImpl(requestContext, ruleParams, ruleId, null, true);
	}

    /* (non-Javadoc)
     * @see com.ibm.websphere.personalization.AbstractRuleExecutor#fire(com.ibm.websphere.personalization.RequestContext, java.util.Map, java.lang.String, java.lang.String)
     */
    public Object fire(
        RequestContext requestContext,
        Map ruleParams,
        String collectionName,
        String ruleId) throws Exception {
            // forJSON false sends this call to runRule with both the collection and the rule id.
            return fireImpl(requestContext, ruleParams, collectionName, ruleId, false);
    }

    
	private Object fireImpl(RequestContext requestContext, Map ruleParams, String collectionName, String ruleId, boolean forJSON) throws Exception {
	
		// The trace records requestContext, ruleParams and ruleId, but not the collection name.
		if (log.isEntryExitEnabled())
			log.entering(RuleExecutorRuntime.class.getName(), "fire", new Object[] {requestContext, ruleParams, ruleId});
		if (profLog.isEntryExitEnabled())
			profLog.entering(RuleExecutorRuntime.class.getName(), "fire", new Object[] {requestContext, ruleParams, ruleId});
	
		// tp is created at construction, so it is null only if a subclass or other code clears it.
		// In that case a PersonalizationException is thrown.
		if ( tp != null) {
            // ruleParams must be non-null and hold a String under this key. A missing key fails on
            // the next line before any rule runs, and a non-String value raises
            // ClassCastException.
            String scope = (String)ruleParams.get("ibmpersonalization:scopeId");
            // An empty scope is passed unchanged. Any other scope gets a leading slash, so "sales"
            // becomes "/sales" and "/sales" becomes "//sales".
            if (scope.equals(""))
                tp.setScopeFolder(scope); 
            else
                tp.setScopeFolder("/"+scope); 
            Object result;
            if (forJSON) {
                result = tp.runJSON(collectionName, ruleParams, requestContext);
            } else {
                result = tp.runRule(collectionName, ruleId, ruleParams, requestContext);
            }
	
			// The exit traces run only on success. Exceptions from runJSON or runRule propagate
			// without any exit trace.
			if (log.isEntryExitEnabled())
				log.exiting(RuleExecutorRuntime.class.getName(),"fire", result);
			if (profLog.isEntryExitEnabled())
				profLog.exiting(RuleExecutorRuntime.class.getName(),"fire", result);
	
			return result;
		}
		else {
			
			// If we get here, no rule executor is available
			throw new PersonalizationException("RuleExecutorRuntime.fire invalid params - requestContext=" +
			requestContext + " ruleInput=" + ruleParams + " ruleName=" + ruleId + " tp=" + tp);
		}
	}

}
