package com.ibm.websphere.personalization.applicationObjects;

/**
 * The definition of an application object: the name that rules use and the class to create.
 */
public class ApplicationObject {

	private final String name;
	private final String className;

	public ApplicationObject(String name, String className) {
		this.name = name;
		this.className = className;
	}

	public String getName() {
		return name;
	}

	public String getClassName() {
		return className;
	}
}
