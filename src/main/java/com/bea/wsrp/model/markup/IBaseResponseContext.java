package com.bea.wsrp.model.markup;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * A producer's answer as interceptors see it. An interceptor that handles a call itself can set
 * the markup, or render it from a resource of the web application.
 */
public interface IBaseResponseContext {
    /**
     * The MIME headers of the response message, by name.
     */
    Map<String, List<String>> getMimeHeaders();

    /**
     * The Set-Cookie values the producer sent.
     */
    List<String> getResponseCookies();

    boolean isUseCachedMarkupOn();

    void setUseCachedMarkupOn(boolean useCachedMarkupOn);

    /**
     * The markup as bytes, or null.
     */
    InputStream getMarkupData() throws IOException;

    /**
     * Sets the markup that getMarkupData returns, for an interceptor that answers the call itself.
     */
    void setMarkupData(InputStream markupData);

    ServletContext getServletContext();

    HttpServletResponse getHttpServletResponse();

    /**
     * Includes the resource at uri and takes its output as the markup.
     */
    void render(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse,
                String uri) throws ServletException, IOException;

    /**
     * The namespace of the response element, which tells the WSRP version of the producer.
     */
    String getNamespaceUri();
}
