/*
 * Holds a rule's named preferences, such as stopping at the first match or first profile and
 * comparing without case, as name/value pairs. It also writes them to and reads them from a
 * rulePrefs element holding one rulePref element with name and value attributes per entry.
 */
package com.ibm.websphere.personalization.rules;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class RulePrefs
	implements Serializable
{
	private static final Logger log = LogFactory.getLog(RulePrefs.class);

	public static final String PREF_PREFIX = "handlerProperty_managedPref_";
	public static final String PREF_FIRST_MATCH = "stopFirstMatch";
	public static final String PREF_FIRST_PROFILE = "stopFirstProfile";
	public static final String PREF_COMPARE_INSENSITIVE = "caseInsensitive";

	// Internal Variables
	public Hashtable prefs = new Hashtable();

	// XML DOM Tag/Attribute Names
	private static final String RULE_PREFS_TAG = "rulePrefs";
	private static final String RULE_PREF_TAG = "rulePref";

	private static final String NAME_ATTR = "name";
	private static final String VALUE_ATTR = "value";

	public Hashtable getPrefs()
	{
		return prefs;
	}

	public void set(String name, Object value)
	{
		prefs.put(name, value);
	}

	/**
	 * True only when the stored value's text is "true" in any letter case; a missing name or any
	 * other text gives false.
	 */
	public boolean getBoolean(String name)
	{
		Object value = prefs.get(name);
		if (value != null)
			return "true".equalsIgnoreCase(value.toString());

		return false;
	}

	public String getString(String name)
	{
		Object value = prefs.get(name);
		if (value != null)
			return value.toString();

		return null;
	}

	/**
	 * Appends a rulePrefs element under parent when at least one preference exists. Entry order
	 * follows Hashtable enumeration, not insertion order, and every key must be a String because
	 * each is cast.
	 */
	public void generateToDOMParent(Node parent)
	{
		if (prefs.isEmpty())
			return;

		Document doc = parent.getOwnerDocument();

		// A node with no owner document is used only if it is itself a Document; otherwise nothing
		// is written.
		if (doc == null)
		{
			if (!(parent instanceof Document))
				return;

			doc = (Document) parent;
		}

		Element rulePrefsElement = doc.createElement(RULE_PREFS_TAG);
		parent.appendChild(rulePrefsElement);

		Enumeration keys = prefs.keys();
		while(keys.hasMoreElements())
		{
			String currentKey = (String) keys.nextElement();
			String currentValue = getString(currentKey);

			Element prefElement = doc.createElement(RULE_PREF_TAG);
			prefElement.setAttribute(NAME_ATTR, currentKey);
			prefElement.setAttribute(VALUE_ATTR, currentValue);

			rulePrefsElement.appendChild(prefElement);
		}
	}

	/**
	 * Replaces all preferences with those found in rulePrefs children of parentElement. Several
	 * rulePrefs elements merge, a repeated name keeps its last value, and every value is stored as
	 * a string.
	 */
	public void initializeFromDOM(Element parentElement)
	{
		if(log.isEntryExitEnabled())
			log.entering(RulePrefs.class.getName(), "initializeFromDOM");

		prefs.clear();

		for(Element childElement = (Element)parentElement.getFirstChild();
				childElement!=null;
				childElement = (Element)childElement.getNextSibling())
		{
			String prefName = null;
			String prefValue = null;

			if(childElement.getTagName().equals(RULE_PREFS_TAG))
			{
				for(Element childChildElement = (Element) childElement.getFirstChild();
						childChildElement!=null;
						childChildElement = (Element) childChildElement.getNextSibling())
				{
					prefName = childChildElement.getAttribute(NAME_ATTR);
					prefValue = childChildElement.getAttribute(VALUE_ATTR);
					prefs.put(prefName, prefValue);
				}
			}
		}

		if(log.isEntryExitEnabled())
			log.exiting(RulePrefs.class.getName(), "initializeFromDOM", prefs);
	}

	public String toString()
	{
		return super.toString() + " " + prefs.toString();
	}
}
