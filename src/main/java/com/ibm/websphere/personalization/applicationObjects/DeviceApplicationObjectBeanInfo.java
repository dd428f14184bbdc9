/*
 * Describes DeviceApplicationObject to JavaBeans introspection as six read-only properties: the
 * device class and the five geolocation getters. The bean descriptor carries the
 * "ibmpzn.vocabularyProvider" value naming the class that builds a vocabulary from this BeanInfo.
 * The device class property also gets an "enumerationValues" list taken from a PznWpsUtils
 * implementation loaded by reflection in the static block.
 */
package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;
import com.ibm.websphere.personalization.resources.PznWpsUtils;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.ArrayList;

public class DeviceApplicationObjectBeanInfo extends SimpleBeanInfo {
	private static final String className = DeviceApplicationObjectBeanInfo.class.getName();
	private static final Logger log = LogFactory.getLog(className);

	private static final String PZNWPSUTILS_CLASS_NAME = "com.ibm.websphere.personalization.utils.PznWpsUtilsImpl";

	/**
	 * Stays null if the reflective load below fails, and getDeviceClassPropertyDescriptor then
	 * returns the descriptor without enumeration values.
	 */
	private static PznWpsUtils pznWpsUtils;

	static 	{
		try {
			pznWpsUtils = (PznWpsUtils) Class.forName(PZNWPSUTILS_CLASS_NAME).newInstance();
		} catch (Exception e) {
			log.error(className, "", "Error getting instance of PznWpsUtils", e);
		}
	}

	@Override
	public BeanDescriptor getBeanDescriptor () {
		BeanDescriptor retVal = new BeanDescriptor(DeviceApplicationObject.class);
		retVal.setDisplayName("Device Application Object");
		retVal.setName("DeviceApplicationObject");
		retVal.setShortDescription("DeviceApplicationObject");
		retVal.setValue("ibmpzn.vocabularyProvider","com.ibm.websphere.personalization.vocabulary.model.BeanInfoVocabularyProvider");

		return retVal;
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		// Device class comes first, then the geolocation values. An entry is null if
		// getPropDescriptor caught an IntrospectionException.
		PropertyDescriptor[] retVal = new PropertyDescriptor[6];

		retVal[0] = getDeviceClassPropertyDescriptor();

		retVal[1] = getPropDescriptor("latitude", "Latitude", "getLatitude");
		retVal[2] = getPropDescriptor("longitude", "Longitude", "getLongitude");
		retVal[3] = getPropDescriptor("country", "Country", "getCountry");
		retVal[4] = getPropDescriptor("state", "State", "getState");
		retVal[5] = getPropDescriptor("city", "City", "getCity");

		return retVal;
	}

	protected PropertyDescriptor getDeviceClassPropertyDescriptor () {
		PropertyDescriptor retVal = getPropDescriptor("deviceClass", "DeviceClass", "getDeviceClass");
		// retVal is null when introspection of getDeviceClass failed.
		if (retVal != null && pznWpsUtils != null) {
			ArrayList deviceClasses = pznWpsUtils.getListofDeviceClasses();
			ArrayList repeatedDeviceClasses = new ArrayList();
			// Each device class is added three times to the enumeration values
			for (String deviceClass : (ArrayList<String>) deviceClasses) {
				// For example, classes [a, b] become [a, a, a, b, b, b].
				for (int i=0; i<3; i++) repeatedDeviceClasses.add(deviceClass);
			}
			retVal.setValue("enumerationValues", repeatedDeviceClasses.toArray(new String[0]));
		}
		return retVal;
	}

	private PropertyDescriptor getPropDescriptor (String propName, String propDisplayName, String methodName) {
		PropertyDescriptor retVal = null;
		try {
			// A null write method name makes the property read-only. The getter named here must
			// exist on DeviceApplicationObject, or the exception below is printed and null is
			// returned.
			retVal = new PropertyDescriptor(propName, DeviceApplicationObject.class, methodName, null);
			retVal.setDisplayName(propDisplayName);
			// This replaces the lowercase name given to the constructor, so the descriptor reports
			// "Latitude" rather than "latitude".
			retVal.setName(propDisplayName);
			retVal.setShortDescription(propDisplayName);
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		return retVal;
	}
}
