package com.bea.wsrp.config.consumer.web.handlers;

import java.io.Serializable;

/**
 * One interceptor of the consumer handler configuration: its name and implementing class.
 */
public class InterceptorConfigBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Compared with equals by lookupInterceptor, so case matters. An interceptor with a null name
     * is never found.
     */
    private String name;

    private String className;

    public InterceptorConfigBean() {
    }

    /**
     * Neither value is checked. Both are only read when the interceptor is used.
     */
    public InterceptorConfigBean(String name, String className) {
        this.name = name;
        this.className = className;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The fully qualified name of the class; it needs a public constructor without arguments.
     */
    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
