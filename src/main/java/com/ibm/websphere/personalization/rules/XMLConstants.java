/*
 * Gathers, as compile-time String constants in one interface, the exact text that rule definitions
 * are written in: element names, attribute names, operator and type values, and request-attribute
 * keys. The interface has no methods, and every field is implicitly public, static and final, so a
 * class can read the constants by qualified name or inherit them by implementing the interface.
 * Java inlines compile-time constants into the classes that use them, so a changed value takes
 * effect there only after those classes are recompiled.
 */
package com.ibm.websphere.personalization.rules;

/**
 * 
 * This interface contains three types of XML constants that are applicable to the
 * different PznXMLInterpreters. They are organized as follows:
 * <pre>
 * 
 * <b>ELEMENTS</b>:				property names for elements
 * <b>ATTRIBUTES</b>:			property names for attributes
 * <b>VALUES</b>:				possible string values for element and attribute properties
 * </pre>
 * 
 */
public interface XMLConstants 
{

	/**
	 * Even without modifiers this field is public, static and final, so implementing classes
	 * inherit this text just as they inherit the named constants below.
	 */
	static final String COPYRIGHT = 
		"Licensed Materials - Property of Example Vendor, 5724-E76 and 5724-E77," +
		" (C) Copyright Example Vendor 2001, 2004 - All Rights reserved." + 
		" US Government Users Restricted Rights - Use, duplication or" +
		" disclosure restricted by GSA ADP Schedule Contract with" + 
		" Example Vendor.";
	 
  //Rule For Profilers (elements)
  public static final String RULE = "rule";
  /**
   * Each value is the exact, case-sensitive element name; under String.equals, "profilerParams"
   * and "ProfilerParams" are different names.
   */
  public static final String PROFILER_PARAMS = "profilerParams";
  public static final String PROFILER_PARAMS_STATEMENT = "profilerParamsStatement";
  public static final String PROFILER_STATEMENTS = "profilerStatements";
  public static final String PROFILER_STATEMENT = "profilerStatement";
  public static final String PROFILER_CONDITION = "profilerCondition";
  public static final String PROFILER_OPERATION = "profilerOperation";
  public static final String PROFILER_NAME = "profilerName";
  public static final String PROFILE_NAME = "profileName";
  public static final String OPERANDS = "operands";
  public static final String QUANTIFIABLE = "quantifiable";
  /**
   * OPERATION and OPERATION_ATTR both hold "operation". Code comparing by value cannot tell which
   * constant was meant, and changing one leaves the other unchanged.
   */
  public static final String OPERATION = "operation";
  public static final String OTHERWISE_PROFILER_PARAMS_STATEMENT = "otherwiseProfilerParamsStatement";
  /**
   * VALUE has the same text as VALUE_ATTR in the generic attribute group.
   */
  public static final String VALUE = "value";

  //Rule For Email
  public static final String EMAIL_PARAMS = "emailParams";
  /**
   * EMAIL_RECIPIENT holds "recipient", the same string as RECIPIENT_TYPE in the Email attribute
   * group.
   */
  public static final String EMAIL_RECIPIENT = "recipient";
  public static final String SUBJECT = "subject";
  public static final String FROM = "from";
  public static final String BODY_URI = "bodyURI";

  
  //Rule For Recommendation
  public static final String RECOMMENDATION_ACTION_PARAMS = "recommendationActionParams";
  public static final String ITEM_CONTEXT = "itemContext";
  public static final String SELECT_ACTION_PARAMS = "selectActionParams";
  public static final String SORT_STATEMENT = "sortStatement";
  public static final String ORDER_STATEMENTS = "orderStatements";  
  public static final String ACTION_STATEMENTS = "actionStatements";
  public static final String ACTION_CONDITION = "actionCondition";
  public static final String ACTION_OPERANDS = "actionOperands";
  public static final String RESOURCE_INSTANCE = "resourceInstance";
  public static final String KEY_FIELD = "keyField";
  public static final String RESOURCE = "resource";
  public static final String LIMIT_STATEMENT = "limitStatement";
  public static final String BINDING_PARAMS = "bindingParams";
  public static final String PROFILER = "profiler"; 
  public static final String INLINE_PROFILER = "inlineProfiler";
  public static final String INLINE_BINDING = "inlineBinding";
  public static final String BINDING = "binding";
  public static final String PROFILES = "profiles";
  /**
   * PROFILE holds "profile", the same string as PROFILE_ATTR among the profiler attributes.
   */
  public static final String PROFILE = "profile";
  public static final String ACTIONS = "actions";
  public static final String OTHERWISE_ACTIONS = "otherwiseActions";  
  
  //Rule For Action
  public static final String ALWAYS_ACTIONS = "alwaysActions";
  public static final String EXCLUDE_ACTIONS = "excludeActions";
  public static final String INCLUDE_ONLY_ACTIONS = "includeOnlyActions";
  public static final String ACTION_REF = "actionRef";
  public static final String RULE_REF = "ruleRef";
  
  //Rule For Update
  public static final String UPDATE_ACTION_PARAMS = "updateActionParams";
  public static final String UPDATE_OPERATION = "updateOperation";
  public static final String UPDATE_ACTION_CONDITION = "updateActionCondition";
  
  public static final String OPERAND = "operand";
  public static final String COLLECTION_PARAMS = "collectionParams";
  
  //Rule Specific
  public static final String RULE_PARAMS = "ruleParams";  
  /**
   * RULE_TYPE and TYPE both hold "type", so keys built from either constant are equal strings.
   */
  public static final String RULE_TYPE = "type";

  //Rule Attributes
  public static final String TYPE = "type";
  /**
   * CONTEXT_ID ("contextId") and PZN_CONTEXT_ID ("pznContextId") are distinct keys, not aliases.
   */
  public static final String CONTEXT_ID = "contextId";
  public static final String DESCRIPTION = "description";
  public static final String OUTPUT_TYPE = "outputType";
  public static final String CUSTOM_IMPL = "customImpl";
  public static final String JAVA_RULE_IMPL = "javaRuleImpl";
  public static final String VERSION = "version";

  //Rule Attributes for Profilers
  public static final String PROFILE_ATTR = "profile";
  public static final String OPERATION_ATTR = "operation";
  /**
   * ARITHMETIC is the attribute name; the operation values it is paired with are the ARITHMETIC_
   * strings further down.
   */
  public static final String ARITHMETIC = "arithmetic";

  //Properties
  public static final String BEAN_NAME = "beanName";
  public static final String PROPERTY_NAME = "propertyName";
  public static final String PROPERTY_TYPE = "propertyType";
  public static final String PROPERTY_TYPE_JAVA = "propertyTypeJava";
  public static final String PZN_CONTEXT_ID = "pznContextId";
  
  //Resource Instance
  public static final String RESOURCE_COLLECTION = "resourceCollection";

  //Email
  public static final String RECIPIENT_TYPE = "recipient";

  //Recommendation
  public static final String ENGINE_TYPE="engineType";
  public static final String SORT_ORDER="sortOrder";
  

  //Resource & Binding
  public static final String ORDER_TYPE="orderType";

  //Generic Attributes
  public static final String NAME = "name";
  public static final String ID = "id";
  public static final String VALUE_ATTR = "value";

  //Rule Filters (values)
  public static final String AND = "and";
  /**
   * Combining and comparison values are all lower camel case, so "AND" or "IsNot" would not equal
   * any of them.
   */
  public static final String OR = "or";
  public static final String EVAL_IS = "is";
  /**
   * "isNot" is a prefix of "isNotAnyOf" and "isNotEmpty", and "isBetween" is a prefix of
   * "isBetweenButNotEqual". Matching these values with startsWith instead of equals would mix them
   * up.
   */
  public static final String EVAL_ISNOT = "isNot";
  public static final String EVAL_ISANYOF = "isAnyOf";
  public static final String EVAL_ISNOTANYOF = "isNotAnyOf";
  public static final String EVAL_ISALLOF = "isAllOf";
  public static final String EVAL_EQUAL = "equal";
  public static final String EVAL_NOTEQUAL = "notEqual";
  public static final String EVAL_LESSTHAN = "lessThan";
  public static final String EVAL_GREATERTHAN = "greaterThan";
  public static final String EVAL_LESSTHANOREQUAL = "lessThanOrEqual";
  public static final String EVAL_GREATERTHANOREQUAL = "greaterThanOrEqual";
  public static final String EVAL_ISBETWEEN = "isBetween";
  public static final String EVAL_STARTS_WITH = "startsWith";
  public static final String EVAL_INCLUDES = "includes";
  public static final String EVAL_ISBETWEENBUTNOTEQUAL = "isBetweenButNotEqual";
  /**
   * Some values do not echo their constant names: "includedIn" here, and "includesAny" and
   * "notIncludesAny" below. Match on the value, not on a string guessed from the constant name.
   */
  public static final String EVAL_ISINCLUDEDIN = "includedIn";
  public static final String EVAL_INCLUDESANYOF = "includesAny";
  public static final String EVAL_NOTINCLUDESANYOF = "notIncludesAny";
  public static final String EVAL_ISEMPTY = "isEmpty";
  public static final String EVAL_ISNOTEMPTY = "isNotEmpty";
  public static final String EVAL_ISEXACTLY = "isExactly";
  public static final String EVAL_FALLSUNDER = "fallsUnder";
  public static final String EVAL_PATHSTARTSWITH = "pathStartsWith";
  
  //Arithmetic Operations (values)
  public static final String ARITHMETIC_ADD = "add";
  public static final String ARITHMETIC_SUBTRACT = "subtract";
  public static final String ARITHMETIC_MULTIPLY = "multiply";
  public static final String ARITHMETIC_DIVIDE = "divide";  
  /**
   * ARITHMETIC_NONE and ORDER_TYPE_NONE are both "none", so only the attribute the value sits
   * under tells them apart.
   */
  public static final String ARITHMETIC_NONE = "none";  
  public static final String ARITHMETIC_COUNT ="count";
  
  //Property Types
  public static final String PROP_TYPE_FIXED = "fixed";
  /**
   * Property type values; "requestParameter" and "requestAttribute" differ only after the shared
   * "request" prefix.
   */
  public static final String PROP_TYPE_DATE = "date";
  public static final String PROP_TYPE_DYNAMIC = "dynamic";
  public static final String PROP_TYPE_SESSION = "session";
  public static final String PROP_TYPE_REQUEST_PARAM = "requestParameter";
  public static final String PROP_TYPE_REQUEST_ATTRIBUTE = "requestAttribute";
  public static final String PROP_TYPE_PORTLET = "portlet";
  
  //Recipient Types
  public static final String RECIPIENT_TO = "to";  
  /**
   * Recipient type values are lower case, as in "to", "cc" and "bcc".
   */
  public static final String RECIPIENT_CC = "cc";
  public static final String RECIPIENT_BCC = "bcc";
  
  //Engine Type
  public static final String CLICK_STREAM = "clickStream";
  public static final String PREFERENCE = "preference";
  public static final String ITEM_AFFINITY = "itemAffinity";
  
  //Sort Order
  public static final String SORT_ASCENDING = "ascending";
  
  /**
   * Together with SORT_ASCENDING, this gives the two sort order values.
   */
  public static final String SORT_DESCENDING = "descending";
  
  //Sort Type
  public static final String ORDER_TYPE_SORT="sort";
  
  public static final String ORDER_TYPE_RANDOM="random";
  
  /**
   * This "none" is the same string as ARITHMETIC_NONE.
   */
  public static final String ORDER_TYPE_NONE="none";  
  
  //Actions or Updates
  public static final String EVAL_SETTO = "setTo";
  /**
   * Update operation values; as with the filters, each is matched as exact lower camel case text.
   */
  public static final String EVAL_PREPEND = "prepend";
  public static final String EVAL_APPEND = "append";
  public static final String EVAL_REMOVE = "remove";
  public static final String EVAL_REMOVEALL = "removeAll";
  public static final String EVAL_INCREMENTBY = "incrementBy";  
  public static final String EVAL_DECREMENTBY = "decrementBy";
  public static final String EVAL_MULTIPLYBY = "multiplyBy";
  public static final String EVAL_DIVIDEBY = "divideBy";    
  
  
  
  //Other constants
  public static final String BROWSER_ATTRIBUTE = "pzn.browser";
  /**
   * Request-attribute keys with the "pzn." prefix. RuntimeRuleExecutor.getPreviewRule reads
   * "pzn.previewArtifacts" with the same prefix, but it writes that key as a literal, not as a
   * constant from this interface.
   */
  public static final String SHAREDDATA_ATTRIBUTE = "pzn.sharedData";
  public static final String PUBLICRENDERPARAM_ATTRIBUTE = "pzn.publicRenderParam";
  
  public static final String CATEGORYCOUNT_ATTRIBUTE = "pzn.catcount";
  public static final String CATEGORYBEAN_ATTRIBUTE = "pzn.catbean";
  public static final String ACTIONCOUNT_ATTRIBUTE = "pzn.actcount";
  public static final String ACTIONBEAN_ATTRIBUTE = "pzn.actbean";
  /**
   * Unlike the keys around them, ACTIONNAMES_ATTRIBUTE and CATEGORYNAMES_ATTRIBUTE have no "pzn."
   * prefix; their keys are the bare names.
   */
  public static final String ACTIONNAMES_ATTRIBUTE = "actionNames";
  public static final String CATEGORYNAMES_ATTRIBUTE = "categoryNames";

// The following is for a preference that identifies the request
  // value on which case comparisons should be done upper case, in other
  // words, be case-insensitive or not.
  public static final String PREF_CASE_INSENSITIVE = "caseInsensitive";
  
  /**
   * Another key in the "pzn." request-attribute family.
   */
  public static final String SA_ATTRIBUTE = "pzn.sa";
}
