/*
 * Stand-in for the personalization layer's configuration module factory, which no registry
 * serves. The server read descriptor beans from deployment descriptors; here a web application
 * supplies them as servlet context attributes.
 */
package com.bea.p13n.descriptor.module;

import javax.servlet.ServletContext;

/**
 * Hands out the configuration (descriptor bean) of a web application by bean class.
 */
public final class ConfigModuleFactory {
    private ConfigModuleFactory() {
    }

    /**
     * The bean of the class that the web application put into its servlet context under the
     * class's name, or null when it configured none; no configuration is a valid state.
     */
    public static Object getDescriptorBean(ServletContext servletContext, Class<?> beanClass) {
        if (servletContext == null) {
            return null;
        }
        Object bean = servletContext.getAttribute(beanClass.getName());
        return beanClass.isInstance(bean) ? bean : null;
    }
}
