/*
 * Stand-in for the EJB container's binding of the property set manager home, which no
 * registry serves: a JNDI object factory, e.g. for the servlet container's resource
 * java:comp/env/ejb/PropertySetManager of type PropertySetManagerHome.
 */
package com.bea.p13n.property;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.spi.ObjectFactory;

/**
 * Makes a home whose managers read the property sets through the context class loader of the
 * thread that creates them (the web application's).
 */
public class PropertySetManagerHomeFactory implements ObjectFactory {
    public Object getObjectInstance(Object reference, Name name, Context context,
                                    Hashtable<?, ?> environment) {
        return new PropertySetManagerHome() {
            public PropertySetManager create() {
                ClassLoader loader = Thread.currentThread().getContextClassLoader();
                return new PropertySetManager(loader != null ? loader
                    : PropertySetManagerHomeFactory.class.getClassLoader());
            }
        };
    }
}
