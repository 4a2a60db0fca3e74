package com.bea.wsrp.config.consumer.web.handlers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The consumer handler configuration of a web application: the interceptors it defines and the
 * groups that apply them to producers. A web application that wants interceptors puts one into
 * the descriptor beans (see ConfigModuleFactory).
 */
public class WsrpConsumerHandlerConfigBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kept in the order added, and duplicate names are allowed. lookupInterceptor returns the
     * first interceptor of a name.
     */
    private final List<InterceptorConfigBean> interceptors = new ArrayList<InterceptorConfigBean>();

    private final List<InterceptorGroupConfigBean> interceptorGroups =
        new ArrayList<InterceptorGroupConfigBean>();

    /**
     * The interceptor must not be null, because lookupInterceptor calls getName on every entry.
     */
    public void addInterceptor(InterceptorConfigBean interceptor) {
        interceptors.add(interceptor);
    }

    /**
     * The interceptor of the name, or null when none is defined.
     */
    public InterceptorConfigBean lookupInterceptor(String name) {
        for (InterceptorConfigBean interceptor : interceptors) {
            // A null name never matches, so lookupInterceptor(null) returns null.
            if (interceptor.getName() != null && interceptor.getName().equals(name)) {
                return interceptor;
            }
        }
        return null;
    }

    public void addInterceptorGroup(InterceptorGroupConfigBean interceptorGroup) {
        interceptorGroups.add(interceptorGroup);
    }

    /**
     * The groups in their order; never null.
     */
    public InterceptorGroupConfigBean[] getInterceptorGroups() {
        // A new array on each call. The group objects are shared, not copied.
        return interceptorGroups.toArray(new InterceptorGroupConfigBean[interceptorGroups.size()]);
    }
}
