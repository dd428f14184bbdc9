/*
 * Defines the string constants for personalization objects and their types: "pzn/" property names,
 * a request attribute key, two "LRP:" markers, rule node and property names, and rule type names.
 * Four rule property fields are not final.
 */
package com.ibm.websphere.personalization;

/**
 * Constants used to create and recognize Personalization objects
 * and their types.
 * 
 */

public class PznConstants {

	private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-E76 and 5724-E77, " +
		"(C) Copyright Example Corp. 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - " +
		"Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public static final String PZN_RESOURCE_COLLECTION_CM_TYPE_PROPERTY = "pzn/cmNodeType";
	public static final String PZN_CM_UTILITY_PROPERTY = "pzn/cmUtility";
	public static final String PZN_CM_COLLECTION_CONTENT_CLASSIFICATION_PROPERTY = "pzn/contentClassification";	
	
	public static final String CURRENT_PORTLET = "pzn.ao.portlet";

	public static final String PZN_TRANSFORMATION_REQUEST = "pzn/transform.request";
	
	
	/**
	 * LRP_HIDDEN and LRP_DEFAULT share the "LRP:" prefix and differ only in the text after the
	 * colon.
	 */
	public static final String LRP_HIDDEN = "LRP:HIDDEN";
	public static final String LRP_DEFAULT = "LRP:DEFAULT";

	/**
	 * Rule Properties
	 */

	public static String RULE_NODETYPE = "ibmpersonalization:rule";
	/**
	 * Like RULE_NODETYPE, this name and the two below are public static but not final, so any code
	 * can reassign them, and every later reader sees the new value.
	 */
	public static String RULE_PROP_DESCRIPTION = "icm:description";
	public static String RULE_PROP_RULETYPE = "ibmpersonalization:type";
	public static String RULE_PROP_RULECONTENTS = "ibmpersonalization:contents";
	
	/**
	 * Rule Possible Rule Types
	 */

    public static final String SELECT_ACTION = "SelectAction";
    /**
     * These rule type names are kept as plain strings, so code that recognizes a rule type must
     * compare them with equals.
     */
    public static final String BINDING_RULE = "BindingRule";
	public static final String PROFILER_RULE = "ProfilerRule";

	public static final String RECOMMENDATION_ACTION = "RecommendationAction";

	public static final String EMAIL_ACTION = "EmailAction";

    public static final String NAVIGATIONAL_RULE = "NavigationalRule";
    public static final String UPDATE_ACTION = "UpdateAction";




}
