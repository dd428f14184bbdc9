package com.ibm.websphere.personalization.campaigns;

/**
 * A campaign of the repository. The file workspace holds none.
 */
public class Campaign {
}
