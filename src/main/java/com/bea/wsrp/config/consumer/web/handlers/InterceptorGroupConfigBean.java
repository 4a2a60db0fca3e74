package com.bea.wsrp.config.consumer.web.handlers;

import java.io.Serializable;

/**
 * A group of interceptors (by name, in call order) that applies to the listed producers, or to
 * all producers when it lists none.
 */
public class InterceptorGroupConfigBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Both arrays are never null: the setters turn null into an empty array, and the getters hand
     * out copies.
     */
    private String[] producerHandles = new String[0];

    private String[] interceptorNames = new String[0];

    public InterceptorGroupConfigBean() {
    }

    public InterceptorGroupConfigBean(String[] producerHandles, String[] interceptorNames) {
        setProducerHandles(producerHandles);
        setInterceptorNames(interceptorNames);
    }

    /**
     * Never null; empty for the group of all producers.
     */
    public String[] getProducerHandles() {
        // A copy, so changing the returned array leaves the group unchanged.
        return producerHandles.clone();
    }

    public void setProducerHandles(String[] producerHandles) {
        // Copies the array, so later changes to the caller's array do not reach the group. Null
        // becomes empty, which makes the group apply to all producers.
        this.producerHandles = producerHandles == null ? new String[0] : producerHandles.clone();
    }

    /**
     * Never null.
     */
    public String[] getInterceptorNames() {
        return interceptorNames.clone();
    }

    public void setInterceptorNames(String[] interceptorNames) {
        this.interceptorNames = interceptorNames == null ? new String[0]
            : interceptorNames.clone();
    }
}
