/*
 * Supplies JavaBeans metadata for RenderParameterApplicationObject: each call to getBeanDescriptor
 * builds a new descriptor with its name, display name and short description, plus a custom value
 * that names the vocabulary provider class.
 */
package com.ibm.websphere.personalization.applicationObjects;

import com.ibm.websphere.personalization.log.LogFactory;
import com.ibm.websphere.personalization.log.Logger;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/*
 * RenderParameterApplicationObjectBeanInfo.  Describes the name, display name
 * and vocabulary provider of this application object.
 */
public class RenderParameterApplicationObjectBeanInfo extends SimpleBeanInfo
{
    private static final Logger log = LogFactory.getLog(RenderParameterApplicationObjectBeanInfo.class);
    private static final String className = RenderParameterApplicationObjectBeanInfo.class.getName();

    public BeanDescriptor getBeanDescriptor()
    {
        BeanDescriptor result = new BeanDescriptor(RenderParameterApplicationObject.class);
        result.setDisplayName("Render Parameter Application Object");
        result.setName("RenderParameterApplicationObject");
        result.setShortDescription("RenderParameterApplicationObject");
        // The provider is given as a class-name string rather than a Class, so this file needs no
        // compile-time reference to it.
        result.setValue("ibmpzn.vocabularyProvider", "com.ibm.websphere.personalization.vocabulary.model.DynamicVocabularyProvider");

        return result;
    }
}
