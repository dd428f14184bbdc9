package com.ibm.websphere.personalization.service.repository;

import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.RequestContext;
import com.ibm.websphere.personalization.applicationObjects.ApplicationObject;
import com.ibm.websphere.personalization.campaigns.Campaign;
import com.ibm.websphere.personalization.campaigns.web.RuleMapping;
import com.ibm.websphere.personalization.resources.collections.ResourceCollection;
import com.ibm.websphere.personalization.rules.Rule;
import com.ibm.websphere.personalization.scheduler.Event;

import java.util.Date;

/**
 * Methods required to query repository objects.
 */
public interface IRepositoryService {
    
    /**
     * A field in an interface is implicitly public, static and final, so every implementing class
     * inherits this constant.
     */
    String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-E76 and 5724-E77, (C) Copyright Sample Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor."; //$NON-NLS-1$

    /**
     * Return the campaigns within a namespace.
     * @param namespaceName The name of the namespace.
     * @param from - a START date
     * @param to - an END date
     * @param ctx Indicates the context for searching for campaigns.
     * @return An array of Campaign objects.
     */
    public Campaign[] findCampaigns(String namespaceName, Date from, Date to, RequestContext ctx)
            throws PersonalizationException;

    /**
     * Return the rule mappings associated with a rule within a campaign.
     * @param campaignName - The name of the parent campaign.
     * @param ruleName - The name of the rule associated with the rule mappings.
     * @param from - a START date
     * @param to - an END date
     * @param ctx - the request context
     */
    public RuleMapping [] findRuleMappings(String campaignName, String ruleName,
                                           Date from, Date to, RequestContext ctx)
      throws PersonalizationException;

    /**
     * Find a rule based on the name.
     * @param campaignName The name of the campaign.
     * @param name The name of the rule to be returned.
     * @param ctx Indicates the context for searching for the Rule.
     * @return A Rule object with the given name.
     */
    public Rule findRule(String campaignName, String name, RequestContext ctx)
            throws PersonalizationException;

    /**
     * Build a rule based on its JSON string representation
     * @param conditionString is the JSON string that represents a Rule.
     * @param ctx Indicates the context for building the Rule.
     * @return A Rule object built from the given string.
     */
    public Rule buildRuleJSON(String conditionString, RequestContext ctx)
            throws PersonalizationException;


    /**
     * Return a named resource collection from the repository.
     * @param name The name of the resource collection 
     *   to be retrieved.
     * @param type indicates the type of Resource Collection that is being requested
     * @param ctx Indicates the context for searching for the ResourceCollection.
     * @return A ResourceCollection object with the given name.
     */
    public ResourceCollection findResourceCollection(String name, String type, RequestContext ctx)
            throws PersonalizationException;

    /**
     * Return all the ResourceCollections.
     * @param ctx the request context
     */
    public ResourceCollection[] findAllResourceCollections(RequestContext ctx)
            throws PersonalizationException;

    /**
     * Return a scheduled event.
     * @param name The name of the event 
     *   to be retrieved.
     * @param ctx Indicates the context for searching for the Event.
     * @return An Event object with the given name.
     */
    public Event findEvent(String name, RequestContext ctx)
            throws PersonalizationException;


    /**
     * Returns a list of all the Application Objects in the repository.
     * @return An array of application objects.
     * @throws PersonalizationException
     */
    public ApplicationObject[] findAllApplicationObjects(RequestContext ctx)
    	throws PersonalizationException;

 
    /**
     * Returns the named application object.
     * @param name Name of the Application Object
     * @return The application object.
     * @throws PersonalizationException
     */
    public ApplicationObject findApplicationObject(String name, String asName, RequestContext ctx)
    	throws PersonalizationException;


}
