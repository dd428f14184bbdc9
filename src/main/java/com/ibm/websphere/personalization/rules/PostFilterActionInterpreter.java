/*
 * Post-filters a list of resources that other rules already chose, using one rule's XML action
 * tree. evaluateXML reads the input list from the request attributes under RESULTS_TO_FILTER. It
 * keeps each resource for which evaluateActionXML is true, stopping early once a positive limit is
 * reached. It then narrows the kept list further by running each include-only rule the action tree
 * named, feeding each one the previous rule's output. Action conditions compare a resource
 * property with an operand, and site-area properties are compared by path after a uuid lookup in a
 * resource collection. A request-scoped set under FILTERING_RULESET records include-only rule
 * names, so naming one already registered throws.
 */
package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.RuleTrigger;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.resources.ResourceDomainWrapper;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.resources.collections.ResourceCollectionRegistry;
import com.ibm.websphere.query.base.Attribute;
import com.ibm.websphere.query.base.Condition;
import com.ibm.websphere.query.base.ILimit;
import com.ibm.websphere.query.base.Limit;
import com.ibm.websphere.query.base.Operator;
import com.ibm.websphere.query.base.QueryException;
import com.ibm.websphere.query.base.SelectQuery;
import com.ibm.websphere.query.base.Value;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class PostFilterActionInterpreter extends PznXMLInterpreter {

    private static final Logger logger = LogFactory.getLog(PostFilterActionInterpreter.class);
    
    /**
     * Marks an operand as a uuid; getPathFromUuid strips it, and evaluateActionCondition adds it
     * to the other operand when only one side has it.
     */
    private static final String UUID_PREFIX = "uuid:";
    /**
     * Attribute queried for the uuid value when resolving a site area path.
     */
    private static final String JCR_UUID_PREFIX = "jcr:uuid";
    /**
     * Node types searched in getPathFromUuid, site area first and library second.
     */
    public static final String NODETYPE_SITEAREA = "ibmcontentwcm:siteArea";
    public static final String NODETYPE_LIBRARY = "icm:documentLibrary";
    
    /**
     * Request attribute holding a HashSet of the include-only rule names registered during the
     * request.
     */
    public static final String FILTERING_RULESET = "pzn.filter.RuleSet";    
    /**
     * Request attribute holding the RuleResultSet to filter; evaluateXML reads it, then overwrites
     * it before each include-only rule runs.
     */
    public static final String RESULTS_TO_FILTER = "pzn.filter.ResultsToFilter";
	/**
	 * Receives the filtered RuleResultSet, both after each include-only rule runs and at the end
	 * of evaluateXML.
	 */
	public static final String FILTERED_RESULTS = "pzn.filter.FilteredResults";
	    	    

    
    /**
     * Filters the resources to filter by this rule's actions and by any include-only rules.
     */
    public Object[] evaluateXML(RequestContext rc, Map requestAttributes, Map additionalData) throws
            PersonalizationException {
        if (logger.isEntryExitEnabled())
            logger.entering(PostFilterActionInterpreter.class.getName(), "evaluateXML", new Object[] {ruleName, ruleXML});

                        
        // matching resources        
        RuleResultSet  matchingResources = (RuleResultSet)requestAttributes.get(RESULTS_TO_FILTER);
        
        // use to track which of the matching resources are also matching "matching actions" rules
        RuleResultSet matchingMatchingActionResources = new RuleResultSet();
 
		// track which ones match all rulesets
        HashSet filterRuleSets = new HashSet();
		
        // loop through matching base resources
		Element actions = (Element) getRuleElement().getFirstChild();    // It's either an 'or' or first condition.
        
	    // Returns -1 when no limitStatement gives a positive value, and the check below treats
	    // that as no limit.
	    int limitSize = this.getLimit(actions, additionalData, rc);

        
		// Resources are tested in input order, so with a limit the earliest matches win: with
		// limit 3 and matches at positions 0, 2 and 5, the loop breaks at position 6 and nothing
		// later is tested.
		for (int i = 0; i < matchingResources.size(); i++) 
        {

        	// limiter - stop when reach limit


			if (limitSize > 0 && matchingMatchingActionResources.size() >= limitSize)
			{
				if (logger.isDebugEnabled())
					logger.debug("evaluateXML", "Not adding more results, limitSize = "+limitSize);					
				break;
			}

			
			//test each action
        	if (this.evaluateActionXML(actions, matchingResources.get(i), additionalData, requestAttributes, filterRuleSets, rc)) 
            {
        		// evaluateActionXML may also add include-only rule names to filterRuleSets;
        		// because it is a set, a name collected for many resources runs only once below.
        		matchingMatchingActionResources.add(matchingResources.get(i));

        		if (logger.isDebugEnabled())
					logger.debug("evaluateXML", "Adding resource to Results", matchingResources.get(i));
                				
            }
        	else
        	{
				if (logger.isDebugEnabled())
					logger.debug("evaluateXML", "Removing resource from Results", matchingResources.get(i));        		
        	}
        }

		// now filter based on matching resources by secondary rulesets
        Iterator it = filterRuleSets.iterator();
        // The limit was applied before this stage, so include-only rules can leave fewer results
        // than the limit: limit 3 kept three resources, and an include-only rule that rejects one
        // leaves two.
        while (it.hasNext())
        {
        	// This local shadows the inherited ruleName field, so inside the loop it names the
        	// include-only rule being run.
        	String ruleName = (String)it.next();
        	
        	// Each include-only rule gets the output of the previous one, so the final list is
        	// what passes all of them; the order of the rules follows the HashSet and is not
        	// fixed.
        	requestAttributes.put(RESULTS_TO_FILTER, matchingMatchingActionResources);
        	PostFilterRuleExecutor.getInstance().runRule(null, ruleName, requestAttributes, rc);
        	// The list read back here after the run becomes the input for the next rule.
        	matchingMatchingActionResources = (RuleResultSet) requestAttributes.get(FILTERED_RESULTS);
        }
        
        // store matching actions in Results
        requestAttributes.put(FILTERED_RESULTS, matchingMatchingActionResources);
        
        if (logger.isEntryExitEnabled())
            logger.exiting(PostFilterActionInterpreter.class.getName(), "evaluateXML", matchingMatchingActionResources);
        
        // return array of matching matching actions
        return matchingMatchingActionResources.toArray();
    }

    /**
     * Evaluate the XML describing the actions for each rule.
     *
     */
    protected boolean evaluateActionXML(Element actions, Resource resource, Map additionalData, Map requestAttributes, HashSet filterRuleSets, RequestContext rc) 
    		throws PersonalizationException 
        {
    
        if (logger.isEntryExitEnabled())
            logger.entering(PostFilterActionInterpreter.class.getName(), "evaluateActionXML", resource);

        // Stays false unless an actionStatements child is seen. A collectionParams child can only
        // narrow it, and only when it comes after actionStatements, because the && skips
        // evaluateCollectionParams while matching is false.
        boolean matching = false;
        Element child;

        // Any Throwable, including the recursion exception below, goes to handleException; if that
        // call returns, whatever matching held at that point is returned.
        try
        {         
            // this will add resource collection name to trigger
            RuleTrigger.addContentResourceCollectionName(actions.getAttribute("resourceCollection"), getRuleName(), rc);
            
            // Children are cast to Element, so the action XML must have no text nodes between
            // elements.
            child = (Element) actions.getFirstChild();
            while (child != null) {
                String tag = child.getTagName();
                if ("actionStatements".equals(tag)) {
                    matching = this.evaluateActionStatements(child, resource, additionalData, rc );
                } else if ("collectionParams".equals(tag)) {
                    matching = matching && this.evaluateCollectionParams(child, resource, additionalData, rc);
                }
    			else if ("includeOnlyActions".equals(tag)) 
    			{			
       			
                	// 	create a list of included only rule names	
                	HashSet includeOnlyRuleNames = (HashSet)rc.getRequestAttribute(FILTERING_RULESET);
                	// The set is kept on the request, so all rules evaluated in one request share
                	// it.
                	if (includeOnlyRuleNames == null)
                	{
                		includeOnlyRuleNames = new HashSet();
                		rc.setRequestAttribute(FILTERING_RULESET, includeOnlyRuleNames);
                	}
                	// This rule's own name is registered before the check, so an include-only
                	// reference to itself throws.
                	includeOnlyRuleNames.add(ruleName);

                	
                	// Only the name of the last child survives the loop. name stays null only when
                	// includeOnlyActions has no children, because getAttribute gives an empty
                	// string for a missing attribute.
                	String name = null;
    				Element ruleElement = (Element)child.getFirstChild();
    				while (ruleElement != null)
    				{
    					name = ruleElement.getAttribute("name");
    					ruleElement = (Element)ruleElement.getNextSibling();
    				}
    				
    				// if not null then handle it
    				if (name != null)
    				{
    					// A name already registered in this request, such as this rule's own, is
    					// treated as recursion and rejected.
    					if (includeOnlyRuleNames.contains(name))
    					{
                    		// it's recursive - throw exception 
    						throw new PersonalizationException("Unsupported recursive use of include only rule: "+ruleName+ " causes multipe references to "+name);
    					}    					
    					else
    					{
                    		// add ruleName to set of included rules so it can be tested
    						filterRuleSets.add(name);
    					}
    				}
                	
                }                 
                
                child = (Element) child.getNextSibling();
            }

        } catch (Throwable th) 
            {
                handleException(th, "", rc);
            }

        if (logger.isEntryExitEnabled())
            logger.exiting(PostFilterActionInterpreter.class.getName(), "evaluateActionXML", new Boolean(matching));
        return matching;
    }

    
    /**
     * Evaluates the first child of a limitStatement as an operand and wraps it in a Limit; returns
     * null when there is no child or the operand evaluates to null.
     */
    public ILimit evaluateLimitStatment(Element limitStatementElement, Map additionalData, RequestContext rc)
    	throws PersonalizationException 
	{
		// set arguments to entering
		if (logger.isEntryExitEnabled())
			logger.entering(PznXMLActionInterpreter.class.getName(), "evaluateLimitStatment",  
	                new Object[] {limitStatementElement, additionalData, rc});
	
		
		ILimit limit = null;
		int intLimit = 0;
		Element child;
		
	
	    child = (Element) limitStatementElement.getFirstChild();
	    if (child != null)
	    {
	    	Object result = this.handleOperands(child, additionalData, rc);
	    	
	    	if (result != null)
	    	{
	    		// Going through the string form accepts any numeric type. intValue truncates, so
	    		// "7.9" gives 7, and a non-numeric string throws NumberFormatException.
	    		BigDecimal num = new BigDecimal(result.toString());
	    		intLimit = num.intValue();
		    	limit = new Limit(intLimit);
	    	}
	    }

	    
    	// set arguments to exiting
		if (logger.isEntryExitEnabled())
			logger.exiting(PznXMLActionInterpreter.class.getName(), "evaluateLimitStatement",limit);
			
		return limit;
		
    }

    /**
     * Evaluate the XML describing the action statements.
     *
     * @param actionStatements  The XML for the action statements.
     * @param resource  The Resource used to evaluate the action statements.
     */
    private boolean evaluateActionStatements(Element actionStatements, Resource resource, Map additionalData, RequestContext rc) throws
            PersonalizationException {
        if (logger.isEntryExitEnabled())
            logger.entering(PostFilterActionInterpreter.class.getName(), "evaluateActionStatements");

        boolean returnValue = false;

        String operationString = actionStatements.getAttribute("operation");
        // Any operation other than "and", including a missing attribute, means OR.
        boolean andCondition = ("and".equals(operationString));
        // Starts from the identity value, true for AND and false for OR, so an empty group is true
        // under AND and false under OR.
        returnValue = andCondition;
        
        if (logger.isDebugEnabled())
			logger.debug("evaluateActionStatements", "operationString", operationString);

        Element child = (Element) actionStatements.getFirstChild();
        while (child != null) {

            String tag = child.getTagName();
            if ("actionCondition".equals(tag)) {
                if (andCondition) {
                    returnValue = returnValue && this.evaluateActionCondition(child, resource, additionalData, rc);
                } else {
                    returnValue = returnValue || this.evaluateActionCondition(child, resource, additionalData, rc);
                }
            } else if ("actionStatements".equals(tag)) {
                if (andCondition) {
                    // Nested groups recurse and use their own operation attribute.
                    returnValue = returnValue && this.evaluateActionStatements(child, resource, additionalData, rc);
                } else {
                    returnValue = returnValue || this.evaluateActionStatements(child, resource, additionalData, rc);
                }
            } else if ("resourceInstance".equals(tag)) {
                if (andCondition) {
                    returnValue = returnValue && this.evaluateResourceInstance(child, resource);
                } else {
                    returnValue = returnValue || this.evaluateResourceInstance(child, resource);
                }
            }

            // Short-circuits once the result is settled, at the first false under AND or the first
            // true under OR; unknown tags leave the result unchanged.
            if ((andCondition && returnValue == false) || (!andCondition && returnValue == true)) {
                break;
            }

            child = (Element) child.getNextSibling();
        }

        if (logger.isEntryExitEnabled()) 
			logger.exiting(PostFilterActionInterpreter.class.getName(), "evaluateActionStatements", new Boolean(returnValue));        
        
        return returnValue;
        
    }

    /**
     * Evaluates one comparison built from up to three children: actionOperands gives the resource
     * side, operation the operator, and operands the value; the inherited compare decides the
     * result.
     */
    public boolean evaluateActionCondition(Element actionCondition, Resource resource, Map additionalData, RequestContext rc) throws PersonalizationException {
        if (logger.isEntryExitEnabled())
            logger.entering(PostFilterActionInterpreter.class.getName(), "evaluateActionCondition");

        Object op1 = null;
        String operation = null;
        Object op2 = null;
        boolean isSiteArea = false;
        String resourceCollection = "";
        Element child = (Element) actionCondition.getFirstChild();

        while (child != null) {
            String tag = child.getTagName();
         
            if (logger.isDebugEnabled())
    			logger.debug("evaluateActionCondition", "tagName", tag);
            
            if ("actionOperands".equals(tag)) {
            	 // site area property: remember its resource collection for the uuid lookup
                Element childElement = (Element) child.getFirstChild();
                // The first child of actionOperands carries the property name;
                // evaluateActionOperands reads the same child.
                String propName = childElement.getAttribute("propertyName");
            	// Site-area mode applies only when actionOperands comes before operation and
            	// operands, because those branches read isSiteArea as set so far.
            	if (propName.equals("CmResource-WcmSiteArea"))
            	{
            		isSiteArea = true;
            		resourceCollection = childElement.getAttribute("resourceCollection");
            	}
                op1 = evaluateActionOperands(child, resource, additionalData, rc);
                
               
            } else if ("operation".equals(tag)) {
                operation = child.getAttribute("operation");
                // An empty operator only triggers debug logging of the element's attributes and is
                // still passed on to compare.
                if ("".equals(operation)) {
                    if (logger.isDebugEnabled())
            			logger.debug("evaluateActionCondition", "hasAttributes", new Boolean(child.hasAttributes()));
                                        
                    // debug info 
                    NamedNodeMap nnm = child.getAttributes();
                    for (int ii=0;ii<nnm.getLength(); ii++)
                    {
                    	Node nd = nnm.item(ii);
                    	if (logger.isDebugEnabled())
                			logger.debug("evaluateActionCondition", "attr name= {"+nd.getNodeName()+"} attr value= {"+nd.getNodeValue()+"}");
                    }
                }
                
                // translate operator to something can be used in matching
                if (isSiteArea)
                	operation = getLocationOperator(operation);
                
                
            } else if ("operands".equals(tag)) {
                // For site areas a string operand is taken as a uuid and replaced by that node's
                // path, or by the stripped id when the lookup finds nothing.
                op2 = handleOperands(child, additionalData, rc);
                if (isSiteArea && op2 instanceof String)
                	op2 = this.getPathFromUuid((String)op2, resourceCollection, rc);
            }

            child = (Element) child.getNextSibling();
        }

        
        
        // if only one operand has the uuid prefix, add it to the other
		if (op1 != null && op1.toString().startsWith(UUID_PREFIX) && op2 != null && !op2.toString().startsWith(UUID_PREFIX))
		{
			 // When only one side carries the uuid prefix, it is added to the other so both are in
			 // the same form: op1 "uuid:abc" and op2 "abc" become equal strings.
			 op2= UUID_PREFIX + op2.toString();
		}
		if (op2 != null && op2.toString().startsWith(UUID_PREFIX) && op1 != null && !op1.toString().startsWith(UUID_PREFIX))
		{
			op1= UUID_PREFIX + op1.toString();
		}

		if (logger.isDebugEnabled())
			logger.debug("evaluateActionCondition", "Comparing:  {"+this.getTraceOutput(op1)+"}  {"+operation+"}  {"+this.getTraceOutput(op2)+"}");
		
        // rc is passed through to the inherited compare.
        boolean returnValue = this.compare(op1, op2, operation, rc);
        
        if (logger.isEntryExitEnabled())
            logger.exiting(PostFilterActionInterpreter.class.getName(), "evaluateActionCondition", new Boolean(returnValue));
        
        return returnValue;
    }

    
    /**
     * Translate operator for indetifier field to location based operator
     * @param operator  top level operator
     * @return location field operator
     */
    private String getLocationOperator(String operator)
    {
    	if (logger.isEntryExitEnabled())
			logger.entering(PostFilterActionInterpreter.class.getName(), "getLocationOperator", new Object[] {operator});
	
    	// "isExactly" and any operator not listed, including an empty one, map to "equal";
    	// "equal", "includedIn" and "startsWith" map to "pathStartsWith".
    	String operation = "equal";
    	// translate operator
    	if (operator.equals("isExactly"))
    		operation = "equal";
    	else if (operator.equals("equal")) 
    		operation = "pathStartsWith";
    	else if (operator.equals("includedIn"))
    		operation = "pathStartsWith";
    	else if (operator.equals("startsWith"))
    		operation = "pathStartsWith";



    	if (logger.isEntryExitEnabled())
			logger.exiting(PostFilterActionInterpreter.class.getName(), "getLocationOperator", operation);
		
    	return operation;
    }

    /**
     * Return the site area path for a uuid
     * @param id  will be used to lookup resource
     * @param resourceCollection  name of the resource collection to search
     * @param rc
     * @return  path or id
     * @throws PersonalizationException
     */
    private String getPathFromUuid(String id, String resourceCollection, RequestContext rc) throws PersonalizationException
	{
    	// set arguments to entering
    	if (logger.isEntryExitEnabled())
			logger.entering(PostFilterActionInterpreter.class.getName(), "getPathFromId", new Object[] {id, rc});

    	// A null or empty id yields an empty string rather than the id.
    	if (id == null || id.isEmpty())
    		return "";

    	// strip prefix 
    	int prefix = id.indexOf(UUID_PREFIX);
    	// Only a leading prefix is removed.
    	if (prefix == 0)
    		id = id.substring(UUID_PREFIX.length());
    	
    	
		// find resource for id - make it to passed
    	SelectQuery q = new SelectQuery();
    	
    	Attribute a = new Attribute(JCR_UUID_PREFIX);
    	Operator o = new Operator("=");
    	Value v= new Value(id);
    	Condition cond = new Condition(a,o,v);
    	q.setPredicate(cond);

    	// The stripped id is returned when the collection has no domain, no node is found, or the
    	// query throws QueryException.
    	String path = id;

    	Enumeration e = null;
		ResourceCollection rs;
		try {
			
			// An unknown collection name throws PersonalizationException; the QueryException catch
			// below does not intercept it, so it reaches the caller.
			rs = ResourceCollectionRegistry.getResourceCollection(resourceCollection,rc);			
			if (rs == null)
				throw new PersonalizationException("ResourceCollection not found for " + resourceCollection);
		
    		ResourceDomainWrapper rdw = rs.getResourceDomain(rc);			
    		if (rdw != null)
    		{
    			// Site-area nodes are searched first, and library nodes only when that search
    			// yields nothing.
    			e = rdw.findResourcesByQuery(q, false, NODETYPE_SITEAREA ,rc);
    			if (e == null || !e.hasMoreElements())
    				e = rdw.findResourcesByQuery(q, false, NODETYPE_LIBRARY ,rc);
    			if (e != null && e.hasMoreElements())
    	        {
    	        	// Only the first match is used.
    	        	Resource resource = (Resource)e.nextElement();
    	        	if (resource != null)
    	        	{
	            		// The site-area property of the found node replaces the id, even when that
	            		// value is null.
	            		path = (String) resource.get("CmResource-WcmSiteArea");
    	        	}
    	        }
    		}
    		else
    		{
    			if (logger.isDebugEnabled())
    				logger.debug("getPathFromId", "RuntimeResourceDomain not found");
    		}
		} catch (QueryException e1) {		
			// A query failure is only logged, and the stripped id is returned.
			if (logger.isDebugEnabled())
				logger.debug("getPathFromId", "Error resolving node with uuid: "+id);
		} 
    	
    	
	
    	
    	// set arguments to exiting
    	if (logger.isEntryExitEnabled())
			logger.exiting(PostFilterActionInterpreter.class.getName(), "getPathFromId", path);

    	
    	return path;
    }

    /**
     * Every child is evaluated as an action condition, and all of them must hold. With no children
     * the result is false.
     */
    private boolean evaluateCollectionParams(Element collectionParams, Resource resource, Map additionalData, RequestContext rc) throws
            PersonalizationException {
        if (logger.isEntryExitEnabled())
            logger.entering(PostFilterActionInterpreter.class.getName(), "evaluateCollectionParams");


        Collection operands = new ArrayList();

        boolean condition = false;
        Element child = (Element) collectionParams.getFirstChild();
        while (child != null) {
            // Stops at the first failing condition, so later conditions are not evaluated.
            condition = this.evaluateActionCondition(child, resource, additionalData, rc);
            if (!condition)
                break;

            child = (Element) child.getNextSibling();
        }

        if (logger.isEntryExitEnabled())
            logger.exiting(PostFilterActionInterpreter.class.getName(), "evaluateCollectionParams", new Boolean(condition));
        
        return condition;
    }

    /**
     * Compares the identity of the current resource with the value attribute of the resource instance element.
     */
    public boolean evaluateResourceInstance(Element resourceInstance, Resource resource) throws PersonalizationException {
        if (logger.isEntryExitEnabled())
            logger.entering(PostFilterActionInterpreter.class.getName(), "evaluateResourceInstance");

        boolean returnValue = false;

        Element child = (Element) resourceInstance.getFirstChild();
        while (child != null) {
            // Each keyField child repeats the same comparison, so one or several give the same
            // result; with none the result stays false.
            if (child.getTagName().equals("keyField")) {
                String resourceId = resource.getId();
                // The value comes from the resourceInstance element itself, not from the keyField
                // child.
                String value = resourceInstance.getAttribute("value");
                // No request context is passed to compare here.
                returnValue = compare(resourceId, value, "equal", null);
            }
            child = (Element) child.getNextSibling();
        }

        if (logger.isEntryExitEnabled())
            logger.exiting(PostFilterActionInterpreter.class.getName(), "evaluateResourceInstance", new Boolean(returnValue));

        return returnValue;

    }

    /**
     * Evaluate the XML describing an operand in an action condition.
     *
     * @param operands  The XML for the operands.
     * @param resource  The Resource used to evaluate the operands.
     */
    public Object evaluateActionOperands(Element operands, Resource resource, Map additionalData, RequestContext rc) throws
            PersonalizationException {
        if (logger.isEntryExitEnabled())
            logger.entering(PostFilterActionInterpreter.class.getName(), "evaluateActionOperands");

        Object operand = null;

        // Only arithmetic="none" is handled; any other value leaves the operand null.
        if ("none".equals(operands.getAttribute("arithmetic"))) {
            Element propertyValue = (Element) operands.getFirstChild();
            String propertyName = propertyValue.getAttribute("propertyName");
            
            if (logger.isDebugEnabled())
    			logger.debug("evaluateActionOperands", "propertyName", propertyName);

            operand = resource.get(propertyName);
        }

        if (logger.isEntryExitEnabled())
            logger.exiting(PostFilterActionInterpreter.class.getName(), "evaluateActionOperands", getTraceOutput(operand));
        
        return operand;
    }

    /**
     * Returns an array as a string.
     */
    private String getTraceOutput(Object obj) {
        StringBuffer sb = new StringBuffer(50);
        if (obj != null) {
            // Array reflection also handles primitive arrays, so an int[] holding 1 and 2 becomes
            // "[1, 2]"; null becomes an empty string.
            if (obj.getClass().isArray()) {
                int length = Array.getLength(obj);
                sb.append("[");
                for (int ii = 0; ii < length; ii++) {
                    sb.append(Array.get(obj, ii));
                    if (ii < length - 1) {
                        sb.append(", ");
                    }
                }
                sb.append("]");
            } else {
                sb.append(obj);
            }
        }
        return sb.toString();
    }
    
	/**
	 * This method processes the XML for a limit statement and returns the
	 * value.
	 * @param limitElement	The XML containing the limit statement.
	 * @return	The limit value, or -1 if there is none.
	 */
	private int getLimit(Element limitElement, Map additionalData, RequestContext rc)
	{
		// -1 means no limit; evaluateXML applies only values above zero.
		int limit = -1;
	
		// set arguments to entering
		if (logger.isEntryExitEnabled())
			logger.entering("PostFilterActionInterpreter", "getLimit",limitElement);
	
		try
		{
			Element e = (Element)limitElement.getFirstChild();
	
			while (e != null)
			{
				String tagName = e.getTagName();	
				
				// Every limitStatement child is evaluated; the last positive value wins, and zero
				// or negative values keep the previous limit.
				if (e.getTagName().equals("limitStatement"))
				{
					ILimit result = this.evaluateLimitStatment(e, additionalData, rc);
					if (result != null)
					{
						int newLimit = result.getLimitValue();
						if (newLimit > 0)										// substitute positive value
							limit = newLimit;				
					}
				}
				e = (Element)e.getNextSibling();
			}
		}
		
		// log any exception
		catch (Exception e)
		{
			// Any failure, such as a non-numeric limit, keeps the limit found so far and is
			// reported only when debug logging is on.
			if (logger.isDebugEnabled())
			{
				e.printStackTrace();
				logger.debug("getLimit", "Exception encountered "+e.getLocalizedMessage());
			}
		}
		
		// set arguments to exiting
		if (logger.isEntryExitEnabled())
			logger.exiting("PostFilterActionInterpreter", "getLimit", new Integer(limit));
	
		return limit;
	}

    



}
