/*
 * Stand-in for the query model of the host's resource engine (no registry serves it): a plain
 * model that the resource domain evaluates.
 */
package com.ibm.websphere.query.base;

/** A condition that a query selects by. */
public interface Predicate {
}
