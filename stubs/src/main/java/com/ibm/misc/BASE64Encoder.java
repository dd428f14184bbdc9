/*
 * Stand-in for the host JDK's BASE64Encoder, which a standard JDK lacks: hands on to
 * java.util.Base64.
 */
package com.ibm.misc;

import java.util.Base64;

public class BASE64Encoder {

	public String encode(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}
}
