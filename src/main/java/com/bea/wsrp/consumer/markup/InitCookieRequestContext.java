/*
 * Carries an initCookie request. It holds the cookie context and tuple given at construction, plus
 * a WSRP group ID that is set afterwards. It supplies no portlet context, does nothing when
 * prepared, and selects IInitCookieInterceptor as its interceptor type.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.bind.IPortletContextHolder;
import com.bea.wsrp.bind.markup.InitCookieRequest;
import com.bea.wsrp.consumer.interceptor.IInitCookieInterceptor;
import com.bea.wsrp.model.IPortletContext;
import com.bea.wsrp.model.markup.IInitCookieRequestContext;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InitCookieRequestContext
        extends BaseRequestContext
        implements IInitCookieRequestContext, IPortletContextHolder {
    private CookieContext cookieContext;
    private String tuple;
    private String groupId;


    public InitCookieRequestContext(CookieContext cookieContext,
                                    String tuple,
                                    HttpServletRequest httpRequest,
                                    HttpServletResponse httpResponse, ServletContext servletContext) {
        super(httpRequest, httpResponse, servletContext, new InitCookieRequest());
        this.cookieContext = cookieContext;
        this.tuple = tuple;
    }

    public CookieContext getCookieContext() {
        return cookieContext;
    }

    public String getTuple() {
        return tuple;
    }

    /**
     * Get the WSRP GroupID that this cookie belongs to.
     */
    @Override
    public String getGroupId() {
        // Null until setGroupId is called.
        return groupId;
    }

    /**
     * Set the WSRP GroupID that this cookie belongs to
     */
    @Override
    public void setGroupId(String _groupId) {
        groupId = _groupId;
    }


    public IPortletContext getPortletContext() {
        // Always null: no portlet context is attached to this request.
        return null;
    }

    /**
     * Empty override, so preparing this request does nothing.
     */
    @Override
    public void prepare() {
    }


    @Override
    protected Class getInterceptorType() {
        // Interceptors of type IInitCookieInterceptor are the ones applied to this request.
        return IInitCookieInterceptor.class;
    }
}
