/*
 * Tracks timeout and completion for work forked onto another thread, lets it attach itself to a
 * request, and signals the render queue.
 */
package com.bea.netuix.servlets.controls.concurrency;

import javax.servlet.http.HttpServletRequest;

/**
 * Common interface for maintaining threading/synchronization state.
 *
 */
public interface ForkedLifecycleContext {
    public boolean isTimedOut();

    public void setTimedOut();

    public boolean isFinished();

    public void setContextInRequest(HttpServletRequest request);

    public void setFinished();

    public void notifyRenderQueue();
}
