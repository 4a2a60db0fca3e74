/*
 * Stand-in for the personalization layer's request manager, which no registry serves. It ties
 * the request being worked on to the current thread: a worker thread calls threadBegin before it
 * works for a request and threadEnd when it is done.
 */
package com.bea.p13n.servlets;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps the request a thread works for, from threadBegin to threadEnd.
 */
public final class RequestManager {

    private static final ThreadLocal<HttpServletRequest> currentRequest =
        new ThreadLocal<HttpServletRequest>();

    private RequestManager() {
    }

    /**
     * Ties the request to the calling thread, replacing any earlier one.
     */
    public static void threadBegin(HttpServletRequest request) {
        currentRequest.set(request);
    }

    /**
     * Unties the calling thread from its request, so a pooled thread keeps no request.
     */
    public static void threadEnd() {
        currentRequest.remove();
    }
}
