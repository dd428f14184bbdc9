package com.ibm.websphere.personalization.log;

/**
 * Hands out the loggers of the personalization runtime.
 */
public class LogFactory {

	private static final Logger profilingLog = new Logger("com.ibm.websphere.personalization.profiling");
	private static final Logger evaluationLog = new Logger("com.ibm.websphere.personalization.evaluation");

	private LogFactory() { }

	/**
	 * @param clazz the class that logs
	 * @return the trace logger of that class
	 */
	public static Logger getLog(Class clazz) {
		return getLog(clazz.getName());
	}

	/**
	 * @param name the logger's name
	 * @return the trace logger of that name
	 */
	public static Logger getLog(String name) {
		return new Logger(name);
	}

	/**
	 * @return the log that times rule execution
	 */
	public static Logger getProfilingLog() {
		return profilingLog;
	}

	/**
	 * @return the log that records how rules evaluate
	 */
	public static Logger getEvaluationLog() {
		return evaluationLog;
	}
}
