/*
 * Answers repository lookups from plain files under a workspace folder whose path is read from
 * PersConfig on every call, so a change to the setting takes effect at once. Rules and resource
 * collections are parsed from XML with the JDK DOM parser, and events and application objects come
 * from properties files; campaigns and rule mappings are always empty. A missing file yields null
 * or an empty result, while a file that exists but cannot be read or parsed throws
 * PersonalizationException naming its path. Nothing is cached: each lookup that uses a file reads
 * it again.
 */
package com.ibm.websphere.personalization.service.repository;

import com.ibm.websphere.personalization.PersConfig;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.applicationObjects.ApplicationObject;
import com.ibm.websphere.personalization.campaigns.Campaign;
import com.ibm.websphere.personalization.campaigns.web.RuleMapping;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.WorkspaceResource;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.rules.Rule;
import com.ibm.websphere.personalization.scheduler.Event;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The repository kept in a workspace folder, named by rulesRepository.rulesWorkspace:
 * rules/&lt;collection&gt;/&lt;RuleName&gt;.xml, events.properties, applicationObjects.properties
 * and resources/&lt;Collection&gt;.xml.
 */
public class FileRepositoryService implements IRepositoryService {

	private static final Logger log = LogFactory.getLog(FileRepositoryService.class);

	private static File workspace() {
		// Falls back to the current working directory when the key is unset.
		return new File(PersConfig.getString(PersConfig.RULES_WORKSPACE_KEY, "."));
	}

	/**
	 * @return the rule of that name in the collection (null: the default collection), or null
	 */
	public Rule findRule(String collectionName, String name, RequestContext ctx) throws PersonalizationException {
		if (log.isEntryExitEnabled())
			log.entering(FileRepositoryService.class.getName(), "findRule", new Object[] { collectionName, name });
		if (collectionName == null)
			collectionName = PersConfig.getString(PersConfig.DEFAULT_COLLECTION_KEY);
		// With workspace ws, collection main and name Promo, this is ws/rules/main/Promo.xml; the
		// name is used as given, so a name already ending in .xml would look for Promo.xml.xml.
		File file = new File(new File(new File(workspace(), "rules"), collectionName), name + ".xml");
		Rule rule = null;
		// A missing file, or a directory of that name, gives null instead of an error.
		if (file.isFile()) {
			try {
				// The file is read whole as UTF-8 so that the stored definition is the exact file
				// text; it is then parsed from that string only to get the implementor.
				String definition = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
				// getAttribute returns an empty string, not null, when the root element has no
				// javaRuleImpl attribute.
				String implementor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new java.io.StringReader(definition)))
					.getDocumentElement().getAttribute("javaRuleImpl");
				rule = new Rule(name, implementor, definition);
			} catch (Exception e) {
				// Covers both an unreadable file and XML that does not parse.
				throw new PersonalizationException("The rule {0} could not be read", new String[] { file.getPath() }, e);
			}
		}
		if (log.isEntryExitEnabled())
			log.exiting(FileRepositoryService.class.getName(), "findRule", rule);
		return rule;
	}

	/**
	 * @param conditionString {"ruleName": …, "implementorClassName": …, "ruleDefinition": "&lt;xml…&gt;"}
	 */
	public Rule buildRuleJSON(String conditionString, RequestContext ctx) throws PersonalizationException {
		if (log.isEntryExitEnabled())
			log.entering(FileRepositoryService.class.getName(), "buildRuleJSON", conditionString);
		Rule rule;
		try {
			// Malformed JSON fails here with JSONException.
			JSONObject json = new JSONObject(conditionString);
			// getString throws JSONException for a missing key, so all three fields must be
			// present.
			rule = new Rule(json.getString("ruleName"), json.getString("implementorClassName"), json.getString("ruleDefinition"));
		} catch (JSONException e) {
			// The parser's message becomes the single argument, with the exception kept as the
			// cause.
			throw new PersonalizationException("The rule JSON could not be read: {0}", new String[] { e.getMessage() }, e);
		}
		if (log.isEntryExitEnabled())
			log.exiting(FileRepositoryService.class.getName(), "buildRuleJSON", rule);
		return rule;
	}

	public Event findEvent(String name, RequestContext ctx) throws PersonalizationException {
		if (log.isEntryExitEnabled())
			log.entering(FileRepositoryService.class.getName(), "findEvent", name);
		Properties events = load("events.properties");
		// Keys take the form event.userRule and event.executionRule; for an event Weekly the file
		// needs a Weekly.userRule entry.
		String userRule = events.getProperty(name + ".userRule");
		// Only the user rule decides whether the event exists; a missing execution rule still
		// yields an Event whose execution rule name is null.
		Event event = userRule == null ? null : new Event(userRule, events.getProperty(name + ".executionRule"));
		if (log.isEntryExitEnabled())
			log.exiting(FileRepositoryService.class.getName(), "findEvent", event);
		return event;
	}

	public ApplicationObject[] findAllApplicationObjects(RequestContext ctx) throws PersonalizationException {
		Properties objects = load("applicationObjects.properties");
		ArrayList all = new ArrayList();
		// Each key is an object name and its value a class name; the order follows the Properties
		// enumeration, which is not fixed.
		for (Enumeration names = objects.propertyNames(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			all.add(new ApplicationObject(name, objects.getProperty(name)));
		}
		return (ApplicationObject[]) all.toArray(new ApplicationObject[all.size()]);
	}

	public ApplicationObject findApplicationObject(String name, String asName, RequestContext ctx) throws PersonalizationException {
		// The entry is found by name, but the object is returned under asName, so one entry can be
		// bound under several names.
		String className = load("applicationObjects.properties").getProperty(name);
		return className == null ? null : new ApplicationObject(asName, className);
	}

	/**
	 * Reads resources/&lt;name&gt;.xml: resource elements with id and nodeType, each holding
	 * property elements with name and value. A property that repeats holds a String[].
	 *
	 * @param type not used: the workspace has one type of collection
	 * @return the collection, or null when the workspace has no such file
	 */
	public ResourceCollection findResourceCollection(String name, String type, RequestContext ctx) throws PersonalizationException {
		if (log.isEntryExitEnabled())
			log.entering(FileRepositoryService.class.getName(), "findResourceCollection", name);
		// Unlike rules there is no collection folder here: the name maps straight to
		// resources/name.xml.
		File file = new File(new File(workspace(), "resources"), name + ".xml");
		ResourceCollection collection = null;
		if (file.isFile()) {
			ArrayList resources = new ArrayList();
			try {
				NodeList elements = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file)
					.getDocumentElement().getElementsByTagName("resource");
				for (int i = 0; i < elements.getLength(); i++) {
					Element element = (Element) elements.item(i);
					WorkspaceResource resource = new WorkspaceResource(element.getAttribute("id"), element.getAttribute("nodeType"));
					// This also searches at any depth inside the resource.
					NodeList properties = element.getElementsByTagName("property");
					for (int j = 0; j < properties.getLength(); j++) {
						Element property = (Element) properties.item(j);
						String key = property.getAttribute("name");
						// Example: properties color=red, color=blue and color=green give red, then
						// {red, blue}, then {red, blue, green}.
						Object old = resource.get(key);
						if (old == null)
							resource.put(key, property.getAttribute("value"));
						else {
							// Copies the old value into a growable list, whether it is still a
							// single String or already an array.
							ArrayList values = new ArrayList(Arrays.asList(old instanceof String ? new String[] { (String) old } : (String[]) old));
							values.add(property.getAttribute("value"));
							resource.put(key, values.toArray(new String[values.size()]));
						}
					}
					resources.add(resource);
				}
			} catch (Exception e) {
				// One bad file aborts the whole collection; no partial list is returned.
				throw new PersonalizationException("The resource collection {0} could not be read", new String[] { file.getPath() }, e);
			}
			collection = new ResourceCollection(resources);
		}
		if (log.isEntryExitEnabled())
			log.exiting(FileRepositoryService.class.getName(), "findResourceCollection", collection);
		return collection;
	}

	/**
	 * @return the collections of the workspace's resources folder, by name
	 */
	public ResourceCollection[] findAllResourceCollections(RequestContext ctx) throws PersonalizationException {
		// list() returns null when the folder is missing or is not a directory, which yields an
		// empty array.
		String[] names = new File(workspace(), "resources").list();
		ArrayList all = new ArrayList();
		if (names != null) {
			// Sorted, so the result is ordered by file name and not by the file system's listing
			// order.
			Arrays.sort(names);
			for (int i = 0; i < names.length; i++) {
				// Only .xml files count; Products.xml becomes the name Products by dropping its
				// last four characters.
				if (names[i].endsWith(".xml"))
					all.add(findResourceCollection(names[i].substring(0, names[i].length() - 4), null, ctx));
			}
		}
		return (ResourceCollection[]) all.toArray(new ResourceCollection[all.size()]);
	}

	/**
	 * @return none: the workspace holds no campaigns
	 */
	public Campaign[] findCampaigns(String namespaceName, Date from, Date to, RequestContext ctx) throws PersonalizationException {
		return new Campaign[0];
	}

	/**
	 * @return none: the workspace holds no campaigns
	 */
	public RuleMapping[] findRuleMappings(String campaignName, String ruleName, Date from, Date to, RequestContext ctx) throws PersonalizationException {
		return new RuleMapping[0];
	}

	/**
	 * @return the properties of the workspace file, empty when there is none
	 */
	private static Properties load(String fileName) throws PersonalizationException {
		Properties properties = new Properties();
		File file = new File(workspace(), fileName);
		// Without the file, the empty properties make every lookup return null.
		if (file.isFile()) {
			// try-with-resources closes the stream even when load throws.
			try (InputStream in = new FileInputStream(file)) {
				// Properties.load on a byte stream reads ISO-8859-1 text with backslash escapes.
				properties.load(in);
			} catch (Exception e) {
				throw new PersonalizationException("{0} could not be read", new String[] { file.getPath() }, e);
			}
		}
		return properties;
	}
}
