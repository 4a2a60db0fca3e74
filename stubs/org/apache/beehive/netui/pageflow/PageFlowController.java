/*
 * Stand-in for the page flow controller base class of a web framework's page flow runtime.
 */
package org.apache.beehive.netui.pageflow;

import java.io.Serializable;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class of a page flow. The page flow at <code>/m/MController.jpf</code> is the public class
 * <code>m.MController</code> (package from the module path <code>/m</code>), with a public
 * no-argument constructor. Its actions are its public, non-static, no-argument methods that
 * return a String: the path to forward to, relative to the module ("index.jsp" is
 * "/m/index.jsp") or, starting with '/', to the web app; "next.do" runs the action next; null
 * means no forward. One instance is kept per scope key in the session, so it must be
 * serializable; {@link PageFlowUtils#executeAction} runs its actions one at a time.
 */
public abstract class PageFlowController implements ActionResolver, Serializable {
    private static final long serialVersionUID = 1L;

    private transient HttpServletRequest request;
    private transient HttpServletResponse response;
    private transient ServletContext servletContext;

    /**
     * The module path from the class's package: "/m" for m.MController, "" for a class without
     * package.
     */
    public String getModulePath() {
        String name = getClass().getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : "/" + name.substring(0, dot).replace('.', '/');
    }

    /** The (scoped) request of the running action; null outside an action. */
    protected HttpServletRequest getRequest() {
        return request;
    }

    /** The (scoped) response of the running action; null outside an action. */
    protected HttpServletResponse getResponse() {
        return response;
    }

    /** The web app of the running action; null outside an action. */
    protected ServletContext getServletContext() {
        return servletContext;
    }

    /** Sets what the running action sees; all null when it ends. */
    void setActionContext(HttpServletRequest request, HttpServletResponse response,
            ServletContext servletContext) {
        this.request = request;
        this.response = response;
        this.servletContext = servletContext;
    }
}
