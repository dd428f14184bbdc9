/*
 * Wraps one java.util.logging logger, found by name, and hands calls on to it. Callers can test a
 * level with the two is-enabled checks before building arguments. Debug and warning name the
 * logger itself as the source class, while error, entering, exiting and throwing take the caller's
 * class name.
 */
package com.ibm.websphere.personalization.log;

import java.util.logging.Level;

/**
 * Trace logger of the personalization runtime, handing on to java.util.logging: entry and exit
 * are logged at FINER, debug at FINE.
 */
public class Logger {

	private final java.util.logging.Logger log;

	/**
	 * Package-private, so only code in this package creates these. java.util.logging returns the
	 * same logger for the same name, so two wrappers of one name share its level and handlers.
	 */
	Logger(String name) {
		log = java.util.logging.Logger.getLogger(name);
	}

	public boolean isEntryExitEnabled() {
		return log.isLoggable(Level.FINER);
	}

	public boolean isDebugEnabled() {
		return log.isLoggable(Level.FINE);
	}

	public void entering(String className, String methodName) {
		log.entering(className, methodName);
	}

	public void entering(String className, String methodName, Object value) {
		log.entering(className, methodName, value);
	}

	public void entering(String className, String methodName, Object[] values) {
		log.entering(className, methodName, values);
	}

	public void exiting(String className, String methodName) {
		log.exiting(className, methodName);
	}

	public void exiting(String className, String methodName, Object value) {
		log.exiting(className, methodName, value);
	}

	public void debug(String methodName, String message) {
		log.logp(Level.FINE, log.getName(), methodName, message);
	}

	public void debug(String methodName, String message, Object value) {
		log.logp(Level.FINE, log.getName(), methodName, message + " {0}", value);
	}

	public void debug(String methodName, String message, Object[] values) {
		// The array is turned into text before the level is checked. For example, {1, "a"} gives
		// "message [1, a]" even when FINE is off, so callers should test isDebugEnabled first.
		log.logp(Level.FINE, log.getName(), methodName, message + " " + java.util.Arrays.toString(values));
	}

	public void error(String className, String methodName, String message, Throwable t) {
		log.logp(Level.SEVERE, className, methodName, message, t);
	}

	public void warning(String methodName, String message) {
		log.logp(Level.WARNING, log.getName(), methodName, message);
	}

	public void throwing(String className, String methodName, Throwable t) {
		log.throwing(className, methodName, t);
	}
}
