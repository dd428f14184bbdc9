package com.ibm.websphere.personalization;

/**
 * The exception of the personalization runtime. A message may hold {0}, {1}, … which the
 * arguments fill.
 */
public class PersonalizationException extends Exception {

	public PersonalizationException(String message) {
		super(message);
	}

	public PersonalizationException(String message, String[] args) {
		this(message, args, null);
	}

	public PersonalizationException(String message, String[] args, Throwable cause) {
		super(fill(message, args), cause);
	}

	/**
	 * @param code the error code
	 * @param message the message
	 */
	public PersonalizationException(int code, String message) {
		super(message);
	}

	/**
	 * @return the message with {0}, {1}, … replaced by the arguments
	 */
	private static String fill(String message, String[] args) {
		for (int i = 0; args != null && i < args.length; i++)
			message = message.replace("{" + i + "}", String.valueOf(args[i]));
		return message;
	}
}
