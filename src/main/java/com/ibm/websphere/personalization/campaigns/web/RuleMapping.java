package com.ibm.websphere.personalization.campaigns.web;

/**
 * A campaign's mapping of a rule. The file workspace holds none.
 */
public class RuleMapping {
}
