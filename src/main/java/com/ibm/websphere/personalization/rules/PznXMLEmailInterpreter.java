package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.rules.email.EmailRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Send e-mail request<br>
 * 
 * Syntax:<br>
 * &lt;pzn:EMAIL name="email-name" &gt;<br>
 *  &lt;emailParams&gt;<br>
 *   &lt;recipient recipient="to" &gt;<br>
 *    &lt;value type="list"  resolver="UserRegistry" operation="ListValues" listType="to" &gt;<br>
 *     &lt;name type="constant" value="vipcustomers" /&gt;<br>
 *    &lt;/value&gt;<br>
 *   &lt;/recipient&gt;<br>
 *   &lt;recipient recipient="to" &gt;<br>
 *    &lt;value type="constant" value="..." /&gt;<br>
 *   &lt;/recipient&gt;<br>
 *   &lt;recipient recipient="cc" &gt;<br>
 *    &lt;value type="constant" value="..." /&gt;<br>
 *   &lt;/recipient&gt;<br>
 *   &lt;from&gt;<br>
 *   &lt;value type="variable1" /&gt;<br>
 *   &lt;/from&gt;<br>
 *   &lt;subject&gt;<br>
 *    &lt;value type="constant" value="Email Program Request" /&gt;<br>
 *   &lt;/subject&gt;<br>
 *   &lt;bodyURI&gt;<br>
 *    &lt;value type="constant" value="..." /&gt;<br>
 *   &lt;/bodyURI&gt;<br>
 *  &lt;/emailParams&gt;<br>
 * &lt;/pzn:EMAIL&gt;<br>
 */
public class PznXMLEmailInterpreter extends PznXMLInterpreter {

    /** Copyright  */
    private static final String COPYRIGHT = "Licensed Materials - Property of IBM, " + "5724-E76 and 5724-E77, "
	    + "(C) Copyright IBM Corp. 2001, 2004 - All Rights reserved. " + "US Government Users Restricted Rights - Use, duplication or disclosure "
	    + "restricted by GSA ADP Schedule Contract with IBM Corp.";
    private static final String copyright = "Licensed Materials - Property of IBM\n\n5724-B88\n\n\u00ef\u00bf\u00bd Copyright IBM Corp.  2001, 2002";
    private static final Logger log = LogFactory.getLog(PznXMLEmailInterpreter.class);

    /** 
     * @see PznXMLInterpreter#evaluateXML(RequestContext, Map, Map)
     */
    @Override
    public Object[] evaluateXML(RequestContext rc, Map activityAttrsMap, Map contextAttrsMap) throws PersonalizationException {
        if (log.isEntryExitEnabled()){
            log.entering(PznXMLEmailInterpreter.class.getName(), "evaluateXML");
        }
	
        // The result is always a one-element array holding the request built and sent by this
        // call.
        EmailRequest requests[] = new EmailRequest[]{null};
               
	final String ruleName = getRuleName();

	final String currentUserId = getCurrentUserId(rc);

	// EMail request object
	final EmailRequest rCurrent = EmailRequest.getEmailRequest(ruleName, currentUserId, rc);

	requests[0] = rCurrent;

	Element elRoot = getRuleElement();
        // Only the first emailParams child of the rule element is read; any further ones are
        // ignored.
        Element emailParams = getDOMChildElement(elRoot, "emailParams");
        ArrayList listItems = getDOMChildElements(emailParams);

	// All recipients, sender, subject and body must be set before send, so this step has to stay
	// ahead of it.
	setEmailRequestAttributes(listItems, rCurrent, contextAttrsMap, rc);

	rCurrent.send();

	if (log.isDebugEnabled()){
            log.debug("evaluateXML", "sent email successfully", new Object[] {ruleName, currentUserId});
        }

        if (log.isEntryExitEnabled()){
            log.exiting(PznXMLEmailInterpreter.class.getName(), "evaluateXML");
        }
        return requests;
    }
    
    /**
     * Get the user id being processed
     *
     * @return String containing the user id
     */
    private String getCurrentUserId(RequestContext rc) throws PersonalizationException {
	// The request's user name serves as the user id that identifies this e-mail request together
	// with the rule name.
	return rc.getRequestUsername();
    }

    /**
    *
    * Use this method to get a specific immediate child Element from parent node
    *
    * @param node the parent node
    * @param type the node type
    * @param name the name of the element to look at
    * @return Element matching a specific child element name, or null if not found
    **/
    public Element getDOMChild(Node node, short type, String name){
     NodeList children = node.getChildNodes();
      for (int i=0; i < children.getLength(); i++) {
          Node child = children.item(i);
      // Callers must pass the element node type, because every node of the matching type is cast
      // to Element. Only the first child with the tag name is returned.
      if (child.getNodeType() == type){
         if(((Element)child).getTagName().equals(name))
               return (Element)child;
      }
    }
     return null;

   }//getDOMChild

   /**
   *
   * Use this method to get a specific immediate child Element from parent node
   *
   * @param node the parent node
   * @param name the name of the element to look at
   * @return Element matching a specific child element name, or null if not found
   **/
    public Element getDOMChildElement(Node node, String name){
     // 1 is the DOM Node.ELEMENT_NODE type, which makes the Element cast in getDOMChild valid.
     return getDOMChild(node, (short) 1, name);

    }//getDOMChildElement

    public ArrayList getDOMChildElements(Node node){
     return getDOMChildren(node, (short) 1);

    }//getDOMChildElements


    public ArrayList getDOMChildren(Node node, short type){
     // Only direct children are collected, in document order; a node with no matching children
     // gives an empty list, never null.
     ArrayList childList = new ArrayList();
     NodeList children = node.getChildNodes();
     for (int i=0; i < children.getLength(); i++) {
          Node child = children.item(i);
      if (child.getNodeType() == type)
              childList.add(child);
     }
     return childList;
    }//getDOMChildren


    /**
     * Applies the recipient, from, subject and bodyURI elements to the request.
     * 
     * @param listItems the child elements of emailParams
     * @param rCurrent the request to fill in
     * @param contextAttrsMap
     * @param rc
     * @throws PersonalizationException
     */
    private void setEmailRequestAttributes(ArrayList listItems,
	    EmailRequest rCurrent, Map contextAttrsMap, RequestContext rc)
    throws PersonalizationException
    {
        if (log.isEntryExitEnabled()){
            log.entering(PznXMLEmailInterpreter.class.getName(),
                    "setEmailRequestAttributes");
        }
	// Elements are applied in document order and unknown tag names are skipped. Recipient elements
	// accumulate, so several "to" elements all add addresses.
	for(int j=0; j<listItems.size(); j++)
	{
	    Element emailItem = (Element)listItems.get(j);
	    String name = emailItem.getTagName();

	    if(name.equals("recipient"))
	    {
		addEmailRecipient(emailItem, rCurrent, contextAttrsMap, rc);
	    }
	    else if (name.equals("from"))
	    {
		setFrom(emailItem, rCurrent, contextAttrsMap, rc);
	    }
	    else if (name.equals("subject"))
	    {
		setSubject(emailItem, rCurrent, contextAttrsMap, rc);
	    }
	    else if (name.equals("bodyURI"))
	    {
		setBodyURI(emailItem, rCurrent, contextAttrsMap, rc);
	    }
	}
        if (log.isEntryExitEnabled()){
            log.exiting(PznXMLEmailInterpreter.class.getName(),
                    "setEmailRequestAttributes");
        }
    }
    
    private void addEmailRecipient(Element emailItem, EmailRequest rCurrent, Map contextAttrsMap, RequestContext rc)
    	throws PersonalizationException {
        if (log.isEntryExitEnabled()){
            log.entering(PznXMLEmailInterpreter.class.getName(),
                    "addEmailRecipient", new Object[] { emailItem, rCurrent, contextAttrsMap, rc});
        }
        
	String recipient = emailItem.getAttribute("recipient");
	// Any recipient attribute other than "cc" or "bcc", including a missing one, leaves the type
	// at 0, the same as "to".
	int recipientType = 0;
	if(recipient.equals("to"))
	{
	    recipientType = 0;
	}
	else if(recipient.equals("cc"))
	{
	    recipientType = 1;
	}
	else if(recipient.equals("bcc"))
	{
	    recipientType = 2;
	}

	Element val = getDOMChildElement(emailItem, "value");
	Object o = handleValue(val, contextAttrsMap, rc);

	try
	    {
		List allRecipientInternetAddresses = new ArrayList();

		//only strings can be parsed
		if (o instanceof String) {
		    allRecipientInternetAddresses = Arrays.asList(InternetAddress.parse((String) o));
		}
		// Lists are okay as long as the component objects are strings, too
		else if (o instanceof List) {
		    // Each list element must be a String; the cast has no other branch. A value that is
		    // neither a String nor a List adds no recipients and raises no error.
		    for (Iterator recips   = ((List) o).iterator();
			 recips.hasNext();) {
			allRecipientInternetAddresses.
			    addAll(Arrays.asList(InternetAddress.parse((String) recips.next())));
		    }
		}

		//iterate thru all the InternetAddresses, adding them as recipients
		for (Iterator recips   = allRecipientInternetAddresses.iterator(); recips.hasNext();) {
		    rCurrent.addRecipient((InternetAddress) recips.next(), recipientType);
		}
	    }
	catch (AddressException ae)
	    {
		// One malformed address aborts the rest of this recipient element, but addresses already
		// added to the request stay.
		handleException(ae, "Invalid recipient email address", rc);
	    }
        if (log.isEntryExitEnabled()){
            log.exiting(PznXMLEmailInterpreter.class.getName(),
                    "addEmailRecipient");
        }
    }
    
    private void setFrom(Element emailItem, EmailRequest rCurrent, Map contextAttrsMap, RequestContext rc) throws PersonalizationException {
        if (log.isEntryExitEnabled()){
            log.entering(PznXMLEmailInterpreter.class.getName(),
                    "setFrom");
        }
	Element val = getDOMChildElement(emailItem, "value");
	String fromAddr = (String)handleValue(val,contextAttrsMap, rc);

	try
	    {
		rCurrent.setFrom(fromAddr);
	    }
	catch (Throwable t)
	    {
		handleException(t, "Invalid from e-mail address", rc);
	    }
        if (log.isEntryExitEnabled()){
            log.exiting(PznXMLEmailInterpreter.class.getName(),
                    "setFrom");
        }
    }
    
    private void setSubject(Element emailItem, EmailRequest rCurrent, Map contextAttrsMap, RequestContext rc) throws PersonalizationException {
        if (log.isEntryExitEnabled()){
            log.entering(PznXMLEmailInterpreter.class.getName(),
                    "setSubject");
        }
	Element val = getDOMChildElement(emailItem, "value");
	NodeList nl = val.getChildNodes();

	// The subject is only evaluated when the value element has child nodes; otherwise the
	// request's subject is left as it was.
	if(nl.getLength() > 0)
	{
	    String subject = (String)handleValue(val, contextAttrsMap, rc);
	    rCurrent.setSubject(subject);
	}
        if (log.isEntryExitEnabled()){
            log.exiting(PznXMLEmailInterpreter.class.getName(),
                    "setSubject");
        }
    }
    
    private void setBodyURI(Element emailItem, EmailRequest rCurrent, Map contextAttrsMap, RequestContext rc) throws PersonalizationException {
        if (log.isEntryExitEnabled()){
            log.entering(PznXMLEmailInterpreter.class.getName(),
                    "setBodyURI");
        }
	Element val = getDOMChildElement(emailItem, "value");
	String bodyURI = (String)handleValue(val, contextAttrsMap, rc);

	try
	    {
		rCurrent.setBodyURL(bodyURI);
	    }
	catch (Throwable t)
	    {
		handleException(t, "", rc);
	    }
        if (log.isEntryExitEnabled()){
            log.exiting(PznXMLEmailInterpreter.class.getName(),
                    "setBodyURI");
        }
    }
}
