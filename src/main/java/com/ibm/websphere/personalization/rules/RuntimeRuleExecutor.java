package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.cache.CacheManager;
import com.ibm.websphere.personalization.resources.cache.FindByIdCacheIdGenerator;
import com.ibm.websphere.personalization.service.ServiceManager;
import com.ibm.websphere.personalization.service.repository.IRepositoryService;
import com.ibm.websphere.query.base.Predicate;

import java.util.Map;

/**
 * Rule engine executor.
 * 
 */
public class RuntimeRuleExecutor 
{

	private static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77," +
		" (C) Copyright Example Vendor 2001, 2004 - All Rights reserved." + 
		" US Government Users Restricted Rights - Use, duplication or" +
		" disclosure restricted by GSA ADP Schedule Contract with" + 
		" Example Vendor.";
	private static final Logger log = LogFactory.getLog(RuntimeRuleExecutor.class);
	
	/**
	 * Starts as an empty string rather than null, so the getter returns "" until a value is set.
	 */
	private String scopeFolder = new String();
	/**
	 * Read once when the class loads. A later change to whether the rule cache is enabled is not
	 * seen until the class is loaded again.
	 */
	private static final boolean CACHE_ENABLED = CacheManager.isCacheEnabled("ibmpznnt:rule");
	
	/**
	 * Not implemented for the runtime engine; always returns null.
	 */
	public Object runRule(String rulename, Object[] parameters,
			RequestContext context, String recipient)
			throws PersonalizationException {
		// Callers always get null here. Rules run through the overloads that take a type or JSON.
		return null;
	}
	
	/**
	 * This method is used to create the predicate for custom action interpreters
	 * 
	 * @param filterName - Name of the custom predicate
	 * @param params - The parameters to plug into the custom predicate
	 * @return the predicate to be used by the calling Interpreter
	 * @throws PersonalizationException
	 */
	public Predicate createPredicate(String filterName, Map params) throws PersonalizationException {
		// Looks up by type alone. Because the rule name is null, the unique name becomes the text
		// "null" followed by filterName. The context has no request and is not in preview mode.
		PznRuleInterpreter interpreter = getInterpreter(null, filterName,null,new RequestContext(null));
		// Interpreters other than action interpreters, and a null result when no rule was found,
		// both give a null predicate.
		if(!(interpreter instanceof PznXMLActionInterpreter)) {
			return null;
		}
		PznXMLActionInterpreter actionInterp = (PznXMLActionInterpreter)interpreter;
		
		return actionInterp.resolvePredicate(params);
	}
	
	/**
	 * Runs a rule 
	 * @param rulename - name of the rule to be run
	 * @param type - rule type
	 * @param map - Input parameter hash map
	 * @param context - Request context
	 * @return Return value of the rule.
	 */
	public Object runRule(String rulename, String type, Map map,
			RequestContext context) throws PersonalizationException
	{	
        // With isJSON false, the rule is loaded through findRule using both name and type.
        PznRuleInterpreter interpreter =
        	getInterpreter(rulename, type, map, context, false); //boolean json parameter
        if (interpreter == null)
        	throw new PersonalizationException("The rule {0} was not found", new String[] { type });
       
        return interpreter.fire(context, map);
	}
	
	/**
	 * Runs a rule given rule JSON .
	 * @param rulename - name of the rule to be run
	 * @param map - Input parameter hash map
	 * @param context - Request context
	 * @return Return value of the rule.
	 */
	public Object runJSON(String rulename, Map map,
			RequestContext context) throws PersonalizationException
	{	
        // The type is null here, so the cache key ends in the text "null", for example "Offers"
        // gives "Offersnull".
        PznRuleInterpreter interpreter =
        	getInterpreter(rulename, null, map, context, true); //boolean json parameter
        if (interpreter == null)
        	throw new PersonalizationException("The rule could not be built from its JSON: {0}", new String[] { rulename });
       
        return interpreter.fire(context, map);
	}	
	
	/**
	 * Get rule interpreter
	 * 
	 * @param rulename - name of the rule
	 * @param type - rule type
	 * @param map - Not used
	 * @param context - Request context.
	 * @return Rule interpreter to be used.
	 * @throws PersonalizationException
	 */
	public PznRuleInterpreter getInterpreter(String rulename, String type, Map map,
			RequestContext context) throws PersonalizationException
	{	
		return getInterpreter(rulename, type, map, context, false);
	}


	/**
	 * Get rule interpreter
	 * 
	 * @param rulename - name of the rule
	 * @param type - rule type; also the key of the preview artifact
	 * @param map - Not used
	 * @param context - Request context.
	 * @param isJSON - whether the rule is built from JSON
	 * @return Rule interpreter to be used.
	 * @throws PersonalizationException
	 */
	public static PznRuleInterpreter getInterpreter(String rulename, String type, Map map,
			RequestContext context, boolean isJSON) throws PersonalizationException
	{	
		if (log.isEntryExitEnabled())
		{
			log.entering(RuntimeRuleExecutor.class.getName(), "getInterpreter",
				new Object[] { rulename, type, map, context });
		}
		PznRuleInterpreter interpreter = null;
		// Name and type are joined with no separator. "Offers" and "Action" give "OffersAction",
		// and a null part turns into the text "null".
		String ruleUniqueName  = rulename + type;
		String id = FindByIdCacheIdGenerator.getId("ibmpznnt:rule", ruleUniqueName);
		// Preview requests skip the cache on both read and write, so preview content never reaches
		// the shared rule cache.
		if (CACHE_ENABLED && !context.isPreviewMode()) {
			interpreter = (PznRuleInterpreter) CacheManager.get(
					CacheManager.RULE_CACHE_NAME, id);
			
			if (log.isDebugEnabled() && interpreter != null) {
				log.debug("getInterpreter", "rules cache hit");
			}
		}
		else if(context.isPreviewMode()) {
			// Preview artifacts are keyed by type, not by rule name. If none is found, the rule is
			// loaded from the repository below.
			interpreter = getPreviewRule(type, context);
		}
		if (interpreter == null) {
			if (CACHE_ENABLED && log.isDebugEnabled()) {
				log.debug("getInterpreter", "rules cache miss");
			}
			Rule rule = null;
			// The JSON path builds the rule from its name only and ignores type.
			if(isJSON)
			{
				rule = ((IRepositoryService) ServiceManager.getInstance()
						.getService(IRepositoryService.class, context))
						.buildRuleJSON(rulename, context);			
			}
			else //normal business as usual
			{
				rule = ((IRepositoryService) ServiceManager.getInstance()
				.getService(IRepositoryService.class, context))
				.findRule(rulename, type, context);
			}
			if (rule != null) {
				// The interpreter has to be initialized with the rule's name and definition before
				// it is cached or fired.
				interpreter = instantiateRuleImplementor(rule.getImplementorClassName());
				
				 
				interpreter.init(rule.getRuleName(), rule.getRuleDefinition());
				
			} else {
				// A missing rule yields null. Nothing is cached, so every later call repeats the
				// repository lookup.
				log.debug("getInterpreter", "rule was null from repository");
			}
			// Only non-null, non-preview interpreters are cached. Priority and timeout are read
			// again on each put.
			if ((interpreter != null) && CACHE_ENABLED && !context.isPreviewMode()) {
				int priority = CacheManager.getCachePriority("ibmpznnt:rule");
				int timeout = CacheManager.getCacheTimeout("ibmpznnt:rule");
				CacheManager.put(CacheManager.RULE_CACHE_NAME, id, interpreter, priority, timeout);
			}
		}
		if (log.isEntryExitEnabled())
		{
			log.exiting(RuntimeRuleExecutor.class.getName(),
					"getInterpreter", interpreter);
		}
		// May be null when the rule is absent from the repository and no preview artifact exists.
		return interpreter;
	}
	
	/**
	 * Instantiate the runtime rule interpreter
	 * 
	 * @param className
	 * @return PznXMLInterpreter to be used.
	 * @throws PersonalizationException
	 */
	public static PznXMLInterpreter instantiateRuleImplementor(String className)
		throws PersonalizationException
	{
		// A null, empty or all-blank class name is rejected before any class loading.
		if (className == null || className.trim().length() == 0)
		{			
			throw new PersonalizationException(
						"The rule had no implementor specified");
		}

		PznXMLInterpreter impl = null;
		try
		{
			// The class needs an accessible no-argument constructor and must extend
			// PznXMLInterpreter. Otherwise the catches below convert the failure into a
			// PersonalizationException.
			impl = (PznXMLInterpreter) Class.forName(className).newInstance();
		}
		catch (IllegalAccessException illegal)
		{
			throw new PersonalizationException("Unable to instantiate the " +
					"rule implementor: {0}",new String[] { className });
		}
		catch (InstantiationException instant)
		{
			throw new PersonalizationException("The rule implementor was an interface " +
					"or abstract class or did not have a default constructor: {0}",new String[] { className });
		}
		catch (ClassCastException ignore)
		{
			throw new PersonalizationException("The rule implementor must be a" +
			" sub-class of com.ibm.websphere.personalization.rules.PznXMLInterpreter: {0}", 
					new String[] { className });
		}
		catch (ClassNotFoundException ignore)
		{
			// Fallback is by substring, tested in this order, and the first match wins. Any name
			// containing one of these simple names gets the built-in interpreter, whatever its
			// package.
			if (className.indexOf("PznXMLActionInterpreter") != -1)
			{
				impl = new PznXMLActionInterpreter();
			}
			else if (className.indexOf("PznXMLBindingInterpreter") != -1)
			{
				impl = new PznXMLBindingInterpreter();
			}
			else if (className.indexOf("PznXMLEmailInterpreter") != -1)
			{
				impl = new PznXMLEmailInterpreter();
			}
			else if (className.indexOf("PznXMLProfilerInterpreter") != -1)
			{
				impl = new PznXMLProfilerInterpreter();
			}
			else if (className.indexOf("PznXMLRecommendationInterpreter") != -1)
			{
				impl = new PznXMLRecommendationInterpreter();
			}
			else if (className.indexOf("PznXMLUpdateInterpreter") != -1)
			{
				impl = new PznXMLUpdateInterpreter();
			}
			else
			{
				throw new PersonalizationException(
						"The rule's implementor was not recognized: {0}", new String[] { className });
			}
		}
		// Never null: every path either assigns an instance or throws.
		return impl;
	}

	public String getScopeFolder() {
		return scopeFolder;
	}

	public void setScopeFolder(String scopeFolder) {
		this.scopeFolder = scopeFolder;
	}
	
	/**
	 * Checks for preview artifacts in the request attributes and returns the 
	 * requested interpreter, given its rule name. 
	 * 
	 * returns null if no artifact was found
	 * @param ruleName
	 * @param context
	 * @return the preview interpreter, or null
	 */
	public static PznRuleInterpreter getPreviewRule(String ruleName, RequestContext context) {
		if(log.isEntryExitEnabled()) {
			log.entering(RuntimeRuleExecutor.class.getName(), "getPreviewRule", new Object[] {ruleName,context});
			
		}
		PznRuleInterpreter interp = null;
		
		// Expected to be a Map keyed by the string passed in. Any other type, or a missing
		// attribute, leaves the result null.
		Object artifacts = context.getRequestAttribute("pzn.previewArtifacts");
		if(artifacts instanceof Map) {
			Object artifact = ((Map)artifacts).get(ruleName);
			// A null entry also fails this test and is logged as the wrong type.
			if(artifact instanceof PznRuleInterpreter ) {
				interp = (PznRuleInterpreter) artifact;
				if(log.isDebugEnabled()) {
					log.debug("getPreviewRule","found artifact from preview artifact map", artifact );
				}
			}
			else {
				if(log.isDebugEnabled()) {
					log.debug("getPreviewRule","artifact from preview artifact map is not of expected type", artifact);
				}
			}
		}
		if(log.isEntryExitEnabled()) {
			log.exiting(RuntimeRuleExecutor.class.getName(), "getPreviewRule", interp);
			
		}
		return interp;
	}	
	
}
