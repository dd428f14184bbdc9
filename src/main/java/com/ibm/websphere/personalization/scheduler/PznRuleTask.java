package com.ibm.websphere.personalization.scheduler;

import com.ibm.websphere.personalization.ContentSpot;
import com.ibm.websphere.personalization.PersonalizationException;
import com.ibm.websphere.personalization.PznPortletRequestObjectImplementor;
import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.Resource;
import com.ibm.websphere.personalization.service.ServiceException;
import com.ibm.websphere.personalization.service.ServiceManager;
import com.ibm.websphere.personalization.service.repository.IRepositoryService;

/**
 * A PznRuleTask runs the rules associated with an Event object.
 * The user rule of the event is evaluated first; the execution rule is then
 * triggered once for each result returned by the user rule, with the id of
 * each Resource result set as the user name in the session.
 */
public class PznRuleTask extends ContentSpot {
    private static final String COPYRIGHT = "Licensed Materials - Property of Sample Vendor, 5724-E76 and 5724-E77, (C) Copyright Sample Vendor 2001, 2004 - All Rights reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Sample Vendor."; //$NON-NLS-1$

    private static final Logger log = LogFactory
            .getLog(PznRuleTask.class);

    /**
     * Replaced on every reset(), so session attributes must be set on this field only after the
     * reset() that precedes each trigger().
     */
    private PznPortletRequestObjectImplementor requestImplementor = null;

    /**
     * Creates a new PznPortletRequestObjectImplementor and sets it as the
     * request used to hold the attributes for the user.
     */
    public void reset() {
       if (log.isEntryExitEnabled()) {
           log.entering(PznRuleTask.class.getName(), "reset"); //$NON-NLS-1$
       }
       // create a new request
       requestImplementor = new PznPortletRequestObjectImplementor();
       // set the new request
       setRequest(requestImplementor);
       if (log.isEntryExitEnabled()) {
           log.exiting(PznRuleTask.class.getName(), "reset"); //$NON-NLS-1$
       }
    }


    /**
     * Runs the rule for the named event.
     * Obtains an Event object by querying the repository service.
     * @param eventName The name of the event to run.
     */
    public void runTask(String eventName) {
        if (log.isEntryExitEnabled()) {
            log.entering(PznRuleTask.class.getName(), "runTask", new Object[]{eventName}); //$NON-NLS-1$
        }
        try {
            IRepositoryService repositoryService = (IRepositoryService) ServiceManager
                    .getInstance().getService(IRepositoryService.class, getContext());
            // A null event is not an error here: it is logged at debug level only and nothing
            // runs.
            Event event = repositoryService.findEvent(eventName, getContext());
            if (event != null) {
                runTask(event);
            } else {
                if (log.isDebugEnabled()) {
                    log.debug("runTask", "event not found", eventName); //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        } catch (ServiceException e) {
            // Repository failures are logged, not rethrown, so runTask(String) never propagates
            // these exceptions.
            log.error(PznRuleTask.class.getName(), "runTask",  //$NON-NLS-1$
                    "error getting repository service" ,e); //$NON-NLS-1$
        } catch (PersonalizationException e) {
            log.error(PznRuleTask.class.getName(), "runTask", "error getting event from repository" , e); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (log.isEntryExitEnabled()) {
            log.exiting(PznRuleTask.class.getName(), "runTask", null); //$NON-NLS-1$
        }
    }


    /**
     * Runs the rule for the given event.
     * Evaluates the user rule of the event to get a list of results. The
     * execution rule is triggered for each result.
     * @param event The event object representing the event that is to be run
     */
    public void runTask(Event event) {
        if (log.isEntryExitEnabled()) {
            log.entering(PznRuleTask.class.getName(), "runTask", new Object[]{event}); //$NON-NLS-1$
        }
        try {
            // get the user rule name and the execution rule name from the Event
            String userRuleName = event.getUserRuleName();
            String executionRuleName = event.getExecutionRuleName();

            // evaluate the user rule to get the resources it returns
            reset();

            // The reset() above gives the user rule a fresh request with no pzn.userName left from
            // an earlier run.
            setRuleName(userRuleName);
            // A null result array makes the loop below throw, which the Throwable handler catches
            // and logs.
            Object[] ruleResults = getRuleResults();
            // then trigger the execution rule for each result returned by the user rule
            setRuleName(executionRuleName);
            // The execution rule name is set once, but each pass resets the request so one
            // result's user name never carries into the next. With no results, the execution rule
            // is never triggered.
            for (int j = 0; j < ruleResults.length; j++) {
                // evaluate this resource in the context of the execution rule
                reset();
                if (ruleResults[j] instanceof Resource) {
                    // get the user ID and set as a session attribute
                    String id = ((Resource) ruleResults[j]).getId();
                    if (log.isDebugEnabled()) {
                        log.debug("runTask", "userId",  id); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                    // Only Resource results set a user name. Other results still trigger the
                    // execution rule, with no pzn.userName in the fresh session.
                    requestImplementor.setSessionAttribute("pzn.userName", id); //$NON-NLS-1$
                }
                trigger();
            }
        } catch (Throwable t) {
            // Any failure stops the remaining results, and runTask(Event) never throws.
            log.error(PznRuleTask.class.getName(), "runTask", "Throwable caught while running task", t); //$NON-NLS-1$ //$NON-NLS-2$

        }
        if (log.isEntryExitEnabled()) {
            log.exiting(PznRuleTask.class.getName(), "runTask", null); //$NON-NLS-1$
        }
    }

}
