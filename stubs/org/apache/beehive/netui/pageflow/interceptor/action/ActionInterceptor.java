/*
 * Stand-in for the action interceptor base class of a web framework's page flow runtime.
 */
package org.apache.beehive.netui.pageflow.interceptor.action;

import org.apache.beehive.netui.pageflow.interceptor.InterceptorChain;
import org.apache.beehive.netui.pageflow.interceptor.InterceptorException;

/**
 * Runs code before and after every page flow action. Interceptors are listed in the framework
 * configuration (the class path resource
 * {@link org.apache.beehive.netui.util.config.ConfigUtil#CONFIG_RESOURCE}):
 * <pre>
 * &lt;netui-config&gt;
 *   &lt;pageflow-action-interceptors&gt;
 *     &lt;global&gt;
 *       &lt;action-interceptor&gt;
 *         &lt;interceptor-class&gt;com.example.MyInterceptor&lt;/interceptor-class&gt;
 *       &lt;/action-interceptor&gt;
 *     &lt;/global&gt;
 *   &lt;/pageflow-action-interceptors&gt;
 * &lt;/netui-config&gt;
 * </pre>
 * and made once per web app with their public no-argument constructor. Each step must call
 * <code>chain.continueChain()</code> to let the next interceptor run; when a
 * {@link #preAction} step does not, the action is not run.
 */
public abstract class ActionInterceptor {

    public abstract void preAction(ActionInterceptorContext context, InterceptorChain chain)
            throws InterceptorException;

    public abstract void postAction(ActionInterceptorContext context, InterceptorChain chain)
            throws InterceptorException;

    public abstract void afterNestedIntercept(AfterNestedInterceptContext context)
            throws InterceptorException;
}
