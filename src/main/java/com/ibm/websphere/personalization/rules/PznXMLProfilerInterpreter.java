/*
 * Evaluates the profiler part of a personalization rule's XML to decide which profile names apply
 * to the current request. evaluateXML gets a cached rule-element container and hands it the result
 * list and this interpreter. evaluateProfilerXML walks the profile statements, and
 * evaluateProfilerStatements combines nested groups with and/or. The two leaf evaluators compare
 * operand values, or the results of other profiler rules. While evaluating, each method also
 * records a matching model of groups, statements and conditions into the compiled container it is
 * given. Results of invoked profiler rules are cached in the shared object-scope map, which also
 * detects recursive invocation.
 */
package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.AbstractRuleExecutor;
import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Element;

public class PznXMLProfilerInterpreter extends PznXMLInterpreter
{
	private static final Logger log = LogFactory.getLog(PznXMLProfilerInterpreter.class);
	private static final Logger profLog = LogFactory.getProfilingLog();
	private static final Logger evalLog = LogFactory.getEvaluationLog();

  /**
   * Read once at class load: compiled containers are on unless the pzn.rule.compiled setting is
   * "false" in any letter case, so a missing setting, "true" or any other text leaves them on. The
   * flag also decides whether and/or groups return at the first deciding child.
   */
  private static final boolean enableCompiled = !"false".equalsIgnoreCase(PersConfig.getString("pzn.rule.compiled","true"));

  /**
   * Collects into a fresh list whatever the container's getProfiles adds, then returns it as an
   * array in the order the names were added; an untouched list yields an empty array.
   */
  public Object[] evaluateXML(RequestContext context, Map contextMap,Map flagMap) throws PersonalizationException
  {
    if(log.isEntryExitEnabled())
      log.entering(PznXMLProfilerInterpreter.class.getName(), "evaluateXML");
  	ArrayList al = new ArrayList();
  	RuleElementContainer re = getRuleElementContainer(context);
    re.getProfiles(flagMap,al,contextMap,context, this);
    if(log.isEntryExitEnabled())
      log.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateXML",al);
    return al.toArray();
  }

  /**
   * Cached container, built lazily by getRuleElementContainer or set through
   * setRuleElementContainer, and reused by later calls on this instance.
   */
  RuleElementContainer ruleElement = null;
  /**
   * Prefix for object-scope map keys that cache an invoked profiler rule's results; a rule named
   * Gold is stored under this prefix followed by Gold.
   */
  protected static final String PROFILER_RESULTS_KEY = "ibmpersonalization:profilerResults:";

  private RuleElementContainer getRuleElementContainer(RequestContext context) throws PersonalizationException
  {
    if(log.isEntryExitEnabled())
      log.entering(PznXMLProfilerInterpreter.class.getName(), "getRuleElementContainer", new Object[] {this, ruleElement });
    // With compiled rules switched off, a compiled container set earlier is dropped so that a
    // DOM-backed one is rebuilt below.
    if(!enableCompiled && (ruleElement instanceof CompiledRuleElementContainer)) {
      ruleElement = null;
    }
    if(ruleElement == null)
    {
      // Built from the inherited rule element and given the compiled setting, then kept for later
      // calls.
      ruleElement = new DomRuleElementContainer(getRuleElement());
      ((DomRuleElementContainer)ruleElement).setEnableCompiled(enableCompiled);
    }
    if(log.isEntryExitEnabled())
      log.exiting(PznXMLProfilerInterpreter.class.getName(), "getRuleElementContainer");
    return ruleElement;
  }

  public void setRuleElementContainer(RuleElementContainer container)
  {
    ruleElement = container;
  }

  /**
   * Walks the profile statements under the first child of profilerParamsElement in document order.
   * Matching profile names are appended to profilesList, and each visited profile gets one
   * statement group in the given compiled container, a parameter that shadows the field of the
   * same name. Every child node is cast to Element, so only element nodes may appear here.
   */
  public void evaluateProfilerXML(Element profilerParamsElement, Map overrideScopeMap, ArrayList profilesList, Map flagMap, RequestContext context, CompiledRuleElementContainer ruleElement) throws PersonalizationException
  {
    if(log.isEntryExitEnabled())
      log.entering(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerXML");
    if(profLog.isEntryExitEnabled())
      profLog.entering(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerXML");

    boolean stopFirstMatch = rulePrefs.getBoolean(RulePrefs.PREF_FIRST_PROFILE);
    // In first-profile mode, a list that already holds a profile means nothing more is evaluated
    // and the loop body never runs.
    boolean done = stopFirstMatch && !(profilesList.isEmpty());

    Element profilerParamStatements = (Element)profilerParamsElement.getFirstChild();
    for(Element profilerParamStatement=(Element)profilerParamStatements.getFirstChild();profilerParamStatement!=null && !done;profilerParamStatement = (Element)profilerParamStatement.getNextSibling())
    {

      String profileName = profilerParamStatement.getAttribute("profile");
      ProfilerStatementGroup group = new ProfilerStatementGroup(profileName);
      // Every visited statement gets a group, the otherwise statement included, so the container
      // mirrors all statements reached before the loop stops.
      ruleElement.addStatementGroup(group);

      if(profilerParamStatement.getTagName().equals("profilerParamsStatement"))
      {

        Element profilerStatements = (Element)profilerParamStatement.getFirstChild();
        boolean result = evaluateProfilerStatements(profilerStatements,overrideScopeMap,flagMap,context, group);
        if(result)
        {
          if(evalLog.isDebugEnabled())
            evalLog.debug("evaluateProfilerXML", "Including profile " + profileName);
          profilesList.add(profileName);
          // In first-profile mode this ends the loop, so later statements are neither evaluated
          // nor recorded.
          done = stopFirstMatch;
        }
        else
        {
          if(evalLog.isDebugEnabled())
            evalLog.debug("evaluateProfilerXML", "Not including profile " + profileName);
        }
      }
      else if(profilerParamStatement.getTagName().equals("otherwiseProfilerParamsStatement"))
      {
        if(evalLog.isDebugEnabled())
          evalLog.debug("evaluateProfilerXML", "Including otherwise profile " + profileName);
        // The container and group remember the otherwise profile either way. It joins the list
        // only if the list is still empty when it is reached: A (false) then otherwise O gives
        // [O], while A (true) then O gives [A].
        ruleElement.setOtherwise(profileName);
        group.setOtherwise(profileName);
        if(profilesList.isEmpty())
          profilesList.add(profileName);
      }
    }

    if(log.isEntryExitEnabled())
      log.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerXML");
    if(profLog.isEntryExitEnabled())
      profLog.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerXML");
  }



  /**
   * Evaluates one profilerStatements group whose operation attribute is "and" or "or", recursing
   * into nested groups and recording each child as a model object in group. result follows each
   * child's value until a deciding value appears: false under and, true under or. With compiled
   * rules off the method returns there. With them on it keeps walking so every child is still
   * recorded, but result stays frozen. Example: and over [true, false, true] gives true after the
   * first child, then false after the second, and stops there.
   */
  public boolean evaluateProfilerStatements(Element profilerStatementsElement,Map objectScopeMap,Map flagMap, RequestContext context, ProfilerStatementGroup group) throws PersonalizationException
  {
    if(log.isEntryExitEnabled())
      log.entering(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerStatements");
    String groupOperation = profilerStatementsElement.getAttribute("operation");

    group.setAndOp("and".equals(groupOperation));
    Element childElement=null;

    boolean valueSet = false;
    boolean result = false;
    try
    {
      for (childElement = (Element)profilerStatementsElement.getFirstChild(); childElement != null; childElement = (Element)childElement.getNextSibling())
      {
        if (childElement.getTagName().equals("profilerStatements"))
        {
          ProfilerStatementGroup childGroup = new ProfilerStatementGroup("");
          group.addChild(childGroup);
          boolean b = evaluateProfilerStatements(childElement,objectScopeMap,flagMap,
            context, childGroup);
          if(!valueSet) result = b;
        }
        else if (childElement.getTagName().equals("profilerStatement"))
        {
          ProfilerStatement statement = new ProfilerStatement();
          group.addChild(statement);
          boolean b = evaluateProfilerStatement(childElement,objectScopeMap,flagMap,context,statement);
          if(!valueSet) result=b;
        }
        else if(childElement.getTagName().equals("profilerCondition"))
        {
          ProfilerCondition condition = new ProfilerCondition();
          group.addChild(condition);
          boolean b = evaluateProfilerCondition(childElement,objectScopeMap,context,condition);
          if(!valueSet) result = b;
        }
        // For any operation other than and/or neither branch fires, so the result is the last
        // recognised child's value. A group with no recognised child returns false.
        if(!valueSet && (!result && groupOperation.equals("and")))
        {
          result = false;
          valueSet = true;
          if(log.isEntryExitEnabled())
            log.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerStatements", Boolean.valueOf(result));
          if(!enableCompiled) return false;
        } else
        if(!valueSet && (result && groupOperation.equals("or")))
        {
          result = true;
          valueSet = true;
          if(log.isEntryExitEnabled())
            log.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerStatements", Boolean.valueOf(result));
          if(!enableCompiled) return true;
        }
      }
    }
    catch (Throwable t)
    {
      // Any failure, checked exceptions from nested calls included, goes to the inherited
      // handleException; if that returns, the result reached so far is returned.
      handleException(t, "", context);
    }
    if(log.isEntryExitEnabled())
      log.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerStatements", Boolean.valueOf(result));
    return result;
  }

  /**
   * Evaluates a condition laid out as operands, operation, then zero or more operands elements,
   * throwing PersonalizationException when the order or tag names differ. With no right side the
   * comparison is unary; with one right operands element the left is compared to its value; with
   * several, the right values are gathered into one Vector. The left and right operand trees are
   * recorded into condition as they are evaluated.
   */
  public boolean evaluateProfilerCondition(Element profilerConditionElement,Map objectScopeMap,RequestContext context, ProfilerCondition condition) throws PersonalizationException
  {
    if(log.isEntryExitEnabled())
      log.entering(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerCondition", new Object[] {profilerConditionElement, objectScopeMap, context });
    if(profilerConditionElement == null)
    {
      throw new PersonalizationException("profilerConditionElement cannot be null");
    }

    Element leftOperands = (Element)profilerConditionElement.getFirstChild();
    if(leftOperands==null)
    {
      throw new PersonalizationException("Invalid rule xml.  ProfilerConditionElement does not contain any children.");
    }
    if(!"operands".equals(leftOperands.getTagName()))
    {
      throw new PersonalizationException("Invalid rule xml.  Expected OPERANDS element on left hand side, but saw: " + leftOperands);
    }

    boolean caseInsensitive = rulePrefs.getBoolean(RulePrefs.PREF_COMPARE_INSENSITIVE);

    Element operandElement = (Element)leftOperands.getFirstChild();
    String receivedType = operandElement.getAttribute("propertyTypeJava");
    condition.setLeftExpectedType(receivedType);

    // Operands declared as the personalization Group bean type force case-insensitive comparison
    // whatever the rule preference says; the same check is repeated for each right operand.
    if (receivedType!=null && receivedType.indexOf("com.ibm.websphere.personalization.ui.beanmr.Group")!=-1) {
        caseInsensitive = true;
    }


    OperandContainer operandContainer = new OperandContainer();
    condition.setLeftValue(operandContainer);
    Object leftValue = handleOperands(leftOperands, objectScopeMap, context,operandContainer);
    // Stays empty when the left value is null, so the element-by-element array branch below is
    // skipped.
    String receivedObjectType = "";
    if(leftValue != null)
    {
      receivedObjectType = leftValue.getClass().getName();
      if(log.isDebugEnabled())
      {
          log.debug("evaluateProfilerCondition","received type",receivedObjectType);
          log.debug("evaluateProfilerCondition","expected type",receivedType);
      }
    }

    Element operation = (Element)leftOperands.getNextSibling();
    if(operation==null)
    {
      throw new PersonalizationException("Invalid rule xml.  ProfilerConditionElement does not contain an operation element.");
    }
    if(!"operation".equals(operation.getTagName()))
    {
      throw new PersonalizationException("Invalid rule xml.  Illegal ordering.  Expected OPERATION element, but saw: " + operation);
    }

    String op = operation.getAttribute("operation");
    if(op==null)
    {
      throw new PersonalizationException("Invalid rule xml.  Operation element does not contain a valid operation attribute.  operationElement: " + operation);
    }
    if("".equals(op))
    {
      throw new PersonalizationException("Invalid rule xml.  Operation attribute cannot be the empty string.  operationElement: " + operation);
    }

    condition.setOperationString(op);

    Element rightOperands = (Element)operation.getNextSibling();
    if(rightOperands==null)
    {
      // With no right side the operation is applied alone, using the compare overload that takes
      // no case flag.
      boolean itemin = compare(leftValue,null,op,context);
      if(evalLog.isDebugEnabled())
        evalLog.debug("evaluateProfilerCondition", "leftValue: " + leftValue + " operation " + op + " rightValue: " + null);
      if(log.isEntryExitEnabled())
        log.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerCondition", Boolean.valueOf(itemin));
      return itemin;
    }
    else
    {
      if(!"operands".equals(rightOperands.getTagName()))
      {
        throw new PersonalizationException("Invalid rule xml.  Expected OPERANDS element on right hand side, but saw: " + rightOperands);
      }
      OperandContainer rightOperandContainer = new OperandContainer();
      condition.addRightOperands(rightOperandContainer);
      Object rightOperandsValue= handleOperands(rightOperands, objectScopeMap, context, rightOperandContainer);


      operandElement = (Element)rightOperands.getFirstChild();
      String expectedType = operandElement.getAttribute("propertyTypeJava");
      if (expectedType!=null && expectedType.indexOf("com.ibm.websphere.personalization.ui.beanmr.Group")!=-1) {
          caseInsensitive = true;
      }

      if(log.isDebugEnabled())
      {
      if(rightOperandsValue!=null)
        log.debug("evaluateProfilerCondition","rightOperandsValue.getClass()",rightOperandsValue.getClass());
      log.debug("evaluateProfilerCondition","rightOperandsValue",rightOperandsValue);
      }




      // Exactly one right operands element.
      if(rightOperands.getNextSibling()==null)
      {
        // "simple" form
    Class expectedClazz = null;
    try
    {
      // Loads the declared left type so Collection types can be recognised. Primitive and blank
      // type names are skipped, since Class.forName cannot load them, and a failed load leaves
      // expectedClazz null.
      if( receivedType != null && receivedType.trim().length()>0 && !PznXMLProfilerInterpreter.isPrimitive(receivedType))
        expectedClazz = Class.forName(receivedType);
      if(log.isDebugEnabled())
      {
        log.debug("evaluateProfilerCondition","receivedType",receivedObjectType);
        log.debug("evaluateProfilerCondition","expectedType",receivedType);
        if(expectedClazz!=null)
          log.debug("evaluateProfilerCondition","expectedClass",expectedClazz.getName());
      }
    }
    catch(Exception e)
    {
      if(log.isDebugEnabled())
        log.error(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerCondition", "exception", e);
    }
    boolean b = false;
    boolean isNegative = operationIsNegative(op);
    condition.setIsNegative(isNegative);
    // The left side expects a list when its declared type is a JVM array name (starting with "[")
    // or a Collection subtype.
    boolean isObjectOnLeft = receivedType.startsWith("[")||(expectedClazz!=null && Collection.class.isAssignableFrom(expectedClazz));


        condition.setLeftExpectsList(isObjectOnLeft);
       // An array value for a declared scalar is matched one element at a time. The loop stops at
       // the first element that compares true for a positive operation, or false for a negative
       // one, and b keeps the last result. Example: positive op, left [a, b], right b: a gives
       // false, then b gives true and stops, so b is true. An empty array leaves b false.
       if(  receivedObjectType.startsWith("[") && (!isObjectOnLeft))
        {
      Object[] values = (Object[])leftValue;
          for(int i=0;i<values.length;i++)
          {

        b = compare(values[i],rightOperandsValue,op,context,caseInsensitive);
        if((isNegative && b == false) || (!isNegative && b == true))
        {
          if(evalLog.isDebugEnabled())
           evalLog.debug("evaluateProfilerCondition", "leftValue: " + values[i] + " operation " + op + " rightValue: " + rightOperandsValue);
          break;
        }
          }
        }
        else
        {
          b = compare(leftValue,rightOperandsValue,op,context,caseInsensitive);
          if(evalLog.isDebugEnabled())
            evalLog.debug("evaluateProfilerCondition", "leftValue: " + leftValue + " operation " + op + " rightValue: " + rightOperandsValue);
        }
        condition.setCaseInsensitive(caseInsensitive);
        if(log.isEntryExitEnabled())
        log.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerCondition", Boolean.valueOf(b));
        return b;
      }
      else
      {
        // Several right operands elements: the first value is added as it is, and later ones are
        // flattened if they are arrays, so x then [y, z] becomes [x, y, z]. A null later value
        // throws.
        Vector rightValues = new Vector();
        rightValues.add(rightOperandsValue);
        Element statement = rightOperands;
        Element statementOperationElement = (Element)statement.getNextSibling();
        while(statementOperationElement != null)
        {
          if(!"operands".equals(statementOperationElement.getTagName()))
          {
            throw new PersonalizationException("Invalid rule xml.  Expected OPERANDS element on right hand side, but saw: " + statementOperationElement);
          }

          OperandContainer rightOperandContainer2 = new OperandContainer();
          condition.addRightOperands(rightOperandContainer2);
          Object rightOperand2 = handleOperands(statementOperationElement,objectScopeMap,context, rightOperandContainer2);

          operandElement = (Element) statementOperationElement.getFirstChild();
          expectedType = operandElement.getAttribute("propertyTypeJava");
          if (expectedType!=null && expectedType.indexOf("com.ibm.websphere.personalization.ui.beanmr.Group")!=-1) {
              caseInsensitive = true;
          }

          if(rightOperand2==null)
          {
            throw new PersonalizationException("Invalid rule xml.  rightOperands evaluates to null.  rightOperandElement:" + statement);
          }

          if(!rightOperand2.getClass().isArray())
            rightValues.add(rightOperand2);
          else
          {
            Object[] values = (Object[]) rightOperand2;
            for(int i=0;i<values.length;i++)
              rightValues.add(values[i]);
          }
          //now get the next statement if possible
          statementOperationElement = (Element)statementOperationElement.getNextSibling();
        }

        condition.setCaseInsensitive(caseInsensitive);
        boolean b = compare(leftValue,rightValues,op,context,caseInsensitive);
        if(evalLog.isDebugEnabled())
          evalLog.debug("evaluateProfilerCondition", "leftValue: " + leftValue + " operation " + op + " rightValue: " + rightValues + " case insensitive: " + caseInsensitive);
        if(log.isEntryExitEnabled())
            log.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerCondition", Boolean.valueOf(b));
        return b;
      }
    }
  }


  /**
   * Sentinel stored under a profiler's cache key while that profiler runs; finding it again means
   * the rule reached itself through another profiler.
   */
  private static final Object NO_RESULTS = new Object();

  /**
   * Evaluates a profilerStatement that compares another profiler rule's results with one or more
   * profile names, using the profilerOperation attribute as the operation. The referenced rule is
   * fired at most once per object-scope map: its results are cached under PROFILER_RESULTS_KEY
   * plus its name and reused by later statements. typeMap is passed through to the rule executor's
   * fire call.
   */
  public boolean evaluateProfilerStatement(Element profilerStatementElement,Map objectScopeMap,Map typeMap,RequestContext context, ProfilerStatement statement) throws Exception
  {
    if(log.isEntryExitEnabled())
      log.entering(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerStatement", new Object[] {profilerStatementElement, objectScopeMap, typeMap });
    Element statementElement = profilerStatementElement;

    String leftSide = null;
    String function = null;
    Object rightSide=null;
    Object leftSideResults=null;


    for(Element statementChild=(Element)statementElement.getFirstChild();statementChild!=null;statementChild = (Element)statementChild.getNextSibling())
    {

      if(statementChild.getTagName().equals("profilerName"))
      {
        leftSide = statementChild.getFirstChild().getNodeValue();
        statement.setLeftSide(leftSide);
        leftSideResults = objectScopeMap.get(PROFILER_RESULTS_KEY+leftSide);
        if(log.isDebugEnabled())
        {
          log.debug("evaluateProfilerStatement","leftSide: " + leftSide);
          log.debug("evaluateProfilerStatement","leftSideResults",leftSideResults);
        }
        if(leftSideResults==null)
        {
          // mark the profiler as running to detect recursive invocation
          objectScopeMap.put(PROFILER_RESULTS_KEY+leftSide,NO_RESULTS);
          // Fires the referenced rule through the executor stored in the object-scope map under
          // ibmpersonalization:ruleExecutor, so that entry must be present.
          leftSideResults = ((AbstractRuleExecutor)objectScopeMap.get("ibmpersonalization:ruleExecutor")).fire(context,typeMap,leftSide);
          objectScopeMap.put(PROFILER_RESULTS_KEY+leftSide,leftSideResults);
        }
        else if(leftSideResults.equals(NO_RESULTS))
        {
          // The sentinel is still in place, so the referenced rule is running further up this same
          // evaluation.
          throw new PersonalizationException("Recursive rule invocation detected.  Rule "+ruleName+" is attempting to invoke " + leftSide+", which is currently running.");
        }
      }
      else if(statementChild.getTagName().equals("profilerOperation"))
      {
        function = statementChild.getAttribute("operation");
        statement.setOperation(function);
      }
      else if(statementChild.getTagName().equals("profileName"))
      {
        //right side is a profile name
        Object value = statementChild.getFirstChild().getNodeValue();
        //if there is only one value then make that the right side
        //otherwise have it be a vector in document order.
        if(rightSide==null)
          rightSide = value;
        else if(!(rightSide instanceof Vector))
        {
          // A second name turns the single value into a Vector in document order, so Gold then
          // Silver gives [Gold, Silver]; null values are skipped.
          Vector vec = new Vector();
          vec.add(rightSide);
          if(value==null || value.getClass().isArray())
          {
            for(int i=0;value!=null && i<((Object[])value).length;i++)
            {
              vec.add(((Object[])value)[i]);
            }
          }
          else
            vec.add(value);
          rightSide = vec;
        }
        else
        {
          if(value==null || value.getClass().isArray())
          {
            for(int i=0;value!=null && i<((Object[])value).length;i++)
            {
              ((Vector)rightSide).add(((Object[])value)[i]);
            }
          }
          else
            ((Vector)rightSide).add(value);
        }

      }
    }
    statement.setRightSide(rightSide);
    // Unlike conditions, this comparison uses only the case preference, with no Group-type
    // override.
    boolean caseInsensitive = rulePrefs.getBoolean(RulePrefs.PREF_COMPARE_INSENSITIVE);
    boolean overallResult =  compare(leftSideResults,rightSide,function,context,caseInsensitive);
    if(evalLog.isDebugEnabled())
      evalLog.debug("evaluateProfilerStatement", "leftSideResults: " + leftSideResults + " operation " + function + " rightSide: " + rightSide);
    if(log.isEntryExitEnabled())
      log.exiting(PznXMLProfilerInterpreter.class.getName(), "evaluateProfilerStatement", Boolean.valueOf(overallResult));
    return overallResult;
  }

  public static Set primitives = null;
    /**
     * Tells whether the name is one of the eight Java primitive type names; void is not among
     * them. The shared set is built on first use, or again if found empty, and synchronization
     * lets only one thread build it at a time.
     */
    public static synchronized boolean isPrimitive(
        String className)
    {
        if (primitives == null || primitives.isEmpty())
        {
            primitives = new HashSet();

            primitives.add("int");
            primitives.add("short");
            primitives.add("long");
            primitives.add("float");
            primitives.add("double");
            primitives.add("boolean");
            primitives.add("byte");
            primitives.add("char");
        }

        return primitives.contains(className);

    }
}
