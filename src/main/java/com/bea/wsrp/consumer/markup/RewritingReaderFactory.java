package com.bea.wsrp.consumer.markup;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Creates rewriting readers for various cases
 */
public class RewritingReaderFactory
{
    /**
     * Gets a rewriting reader that will rewrite URLs using the WSRP/Portlets based rewriting rules
     * as well as rewriting HTML forms to use the HTTP GET method.
     */
    public static RewritingReader getGetFormAndWsrpRewriter(InputStream is,
                                                            ServletContext servletContext,
                                                            HttpServletRequest request,
                                                            HttpServletResponse response,
                                                            String windowLabel)
            throws IOException
    {
        // The stream is decoded with the response's character encoding.
        return getGetFormAndWsrpRewriter(is, response.getCharacterEncoding(), servletContext, request, response, windowLabel);
    }

    /**
     * Gets a rewriting reader that will rewrite URLs using the WSRP/Portlets based rewriting rules
     * as well as rewriting HTML forms to use the HTTP GET method. This reader uses the given
     * character encoding when reading the input stream.
     */
    public static RewritingReader getGetFormAndWsrpRewriter(InputStream is, String charEncoding,
                                                            ServletContext servletContext,
                                                            HttpServletRequest request,
                                                            HttpServletResponse response,
                                                            String windowLabel)
            throws IOException
    {
        // The GET-form reader wraps the WSRP reader, so form rewriting sees output whose URLs were
        // already rewritten. Reversing the wrap would change which text each rewriter sees.
        WsrpRewritingReader wsrpReader =
                getWsrpRewriter(is, charEncoding, servletContext, request, response, windowLabel);
        GetFormRewritingReader getRewriter = new GetFormRewritingReader(wsrpReader);
        return getRewriter;
    }

    /**
     * Gets a rewriting reader that will rewrite URLs using the WSRP/Portlets based rewriting rules
     */
    public static WsrpRewritingReader getWsrpRewriter(InputStream is, ServletContext servletContext,
                                                      HttpServletRequest request,
                                                      HttpServletResponse response,
                                                      String windowLabel)
            throws IOException
    {
        return getWsrpRewriter(is, response.getCharacterEncoding(), servletContext, request, response, windowLabel);
    }

    /**
     * Gets a rewriting reader that will rewrite URLs using the WSRP/Portlets based rewriting rules,
     * reading the input stream with the given character encoding.
     */
    public static WsrpRewritingReader getWsrpRewriter(InputStream is, String charEncoding,
                                                      ServletContext servletContext,
                                                      HttpServletRequest request,
                                                      HttpServletResponse response,
                                                      String windowLabel)
            throws IOException
    {
        // A new pattern rewriter is built for each reader, with the window label passed for both
        // label arguments.
        WsrpPatternRewriter rewriter = new WsrpPatternRewriter(
                servletContext, request, response, windowLabel, windowLabel, true);
        WsrpRewritingReader wsrpReader = new WsrpRewritingReader(is, charEncoding, rewriter);
        return wsrpReader;
    }

    /**
     * Gets a rewriting reader that will rewrite URLs using the WSRP/Portlets based rewriting rules
     * as well as rewriting HTML forms to use the HTTP GET method.
     */
    public static RewritingReader getGetFormAndWsrpRewriter(String text,
                                                            ServletContext servletContext,
                                                            HttpServletRequest request,
                                                            HttpServletResponse response,
                                                            String windowLabel)
            throws IOException
    {
        // Same wrapping order as the stream variant: WSRP rewriting first, form rewriting on its
        // output.
        WsrpRewritingReader wsrpReader = getWsrpRewriter(text, servletContext, request, response, windowLabel);
        GetFormRewritingReader getRewriter = new GetFormRewritingReader(wsrpReader);
        return getRewriter;
    }

    /**
     * Gets a rewriting reader that will rewrite URLs using the WSRP/Portlets based rewriting rules
     */
    public static WsrpRewritingReader getWsrpRewriter(String text, ServletContext servletContext,
                                                      HttpServletRequest request,
                                                      HttpServletResponse response,
                                                      String windowLabel)
            throws IOException
    {
        WsrpPatternRewriter rewriter = new WsrpPatternRewriter(
                servletContext, request, response, windowLabel, windowLabel, true);
        // String input needs no charset, so nothing is taken from the response encoding.
        WsrpRewritingReader wsrpReader = new WsrpRewritingReader(text, rewriter);
        return wsrpReader;
    }

    /**
     * Gets a rewriting reader that will rewrite HTML forms to use the HTTP GET method.
     */
    public static RewritingReader getGetFormRewriter(InputStream is, ServletContext servletContext,
                                                     HttpServletResponse response)
            throws IOException
    {

        // Decodes with the response's character encoding.
        return getGetFormRewriter(is, response.getCharacterEncoding());
    }

    /**
     * Gets a rewriting reader that will rewrite HTML forms to use the HTTP GET method, reading the
     * input stream with the given character encoding.
     */
    public static RewritingReader getGetFormRewriter(InputStream is, String charEncoding)
            throws IOException
    {
        // InputStreamReader rejects a null encoding with NullPointerException and an unknown one
        // with UnsupportedEncodingException.
        GetFormRewritingReader getRewriter = new GetFormRewritingReader(new InputStreamReader(is, charEncoding));
        return getRewriter;
    }

    /**
     * Gets a rewriting reader that will rewrite HTML forms to use the HTTP GET method.
     */
    public static RewritingReader getGetFormRewriter(String string) throws IOException
    {
        GetFormRewritingReader getRewriter = new GetFormRewritingReader(string);
        return getRewriter;
    }
}
