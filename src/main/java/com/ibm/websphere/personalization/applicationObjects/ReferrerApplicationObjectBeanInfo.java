/*
 * Describes ReferrerApplicationObject to JavaBeans introspection as three read-only properties:
 * referral URL, referral host and search keywords. The bean descriptor carries the same vocabulary
 * provider value as the other BeanInfo classes.
 */
package com.ibm.websphere.personalization.applicationObjects;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

public class ReferrerApplicationObjectBeanInfo extends SimpleBeanInfo {
	@Override
	public BeanDescriptor getBeanDescriptor () {
		BeanDescriptor retVal = new BeanDescriptor(ReferrerApplicationObject.class, null);
		retVal.setDisplayName("Referrer Application Object");
		retVal.setName("ReferrerApplicationObject");
		retVal.setShortDescription("ReferrerApplicationObject");
		retVal.setValue("ibmpzn.vocabularyProvider","com.ibm.websphere.personalization.vocabulary.model.BeanInfoVocabularyProvider");

		return retVal;
	}

	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		PropertyDescriptor[] retVal = new PropertyDescriptor[3];

		retVal[0] = getPropDescriptor("ReferralUrl", "getReferralUrl");
		retVal[1] = getPropDescriptor("ReferralHost", "getReferralHost");
		retVal[2] = getPropDescriptor("SearchKeywords", "getSearchKeywords");

		return retVal;
	}

	private PropertyDescriptor getPropDescriptor (String propertyName, String methodName) {
		PropertyDescriptor retVal = null;
		try {
			// A null write method makes the property read-only. If the named getter is missing,
			// the exception is printed and the array entry above stays null.
			retVal = new PropertyDescriptor(propertyName, ReferrerApplicationObject.class, methodName, null);
			retVal.setDisplayName(propertyName);
			retVal.setName(propertyName);
			retVal.setShortDescription(propertyName);
		} catch (IntrospectionException e) {
			e.printStackTrace();
		}
		return retVal;
	}
}
