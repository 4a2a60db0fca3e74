/*
 * Stand-in for the personalization layer's per-request servlet filter, which no registry serves.
 * On every request it makes the logged-in user's profile known to the session (SessionHelper),
 * where the persistent control state bag finds it.
 */
package com.bea.p13n.usermgmt;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * Calls {@link SessionHelper#getProfile(HttpServletRequest, boolean)} before the request goes on,
 * creating the session for a logged-in user.
 */
public class ProfileFilter implements Filter {

    public void init(FilterConfig filterConfig) {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if (request instanceof HttpServletRequest) {
            SessionHelper.getProfile((HttpServletRequest) request, true);
        }
        chain.doFilter(request, response);
    }

    public void destroy() {
    }
}
