package com.bea.wsrp.consumer.markup;

import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.bind.IPortletContextHolder;
import com.bea.wsrp.bind.markup.ResourceResponseImpl;
import com.bea.wsrp.consumer.i18n.ConsumerLogger;
import com.bea.wsrp.model.IPortletContext;
import com.bea.wsrp.model.markup.IMimeResponse;
import com.bea.wsrp.model.markup.ISessionContext;
import com.bea.wsrp.transport.soap.Message;
import com.bea.wsrp.transport.soap.MessageException;

import java.io.IOException;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;
import javax.servlet.http.HttpServletResponse;

import weblogic.utils.CharsetMap;

/**
 * Response context for a getResource call. It wraps the parsed resource response and offers the
 * same accessors as GetMarkupResponseContext.
 */
public class GetResourceResponseContext
        extends BaseResponseContext
        implements IPortletContextHolder {
    private final ResourceResponseImpl resourceResponse;

    //  ~ the generic mime response of the resource response, null when there is no response message
    private final IMimeResponse mimeResponse;

    /**
     * Without a response message there is no mime response, so every markup accessor below returns
     * null.
     */
    public GetResourceResponseContext(BaseRequestContext requestContext, HttpServletResponse httpServletResponse) {
        super(requestContext, httpServletResponse);
        resourceResponse = new ResourceResponseImpl();
        mimeResponse = null;
    }

    public GetResourceResponseContext(BaseRequestContext requestContext) {
        super(requestContext);
        resourceResponse = new ResourceResponseImpl();
        mimeResponse = null;
    }

    public GetResourceResponseContext(Message responseMessage, BaseRequestContext requestContext,
                                      HttpServletResponse httpServletResponse)
            throws IOException, MessageException {
        super(responseMessage, requestContext, httpServletResponse);
        // The mime response is read once from the parsed SOAP body and reused by all the
        // accessors.
        resourceResponse = new ResourceResponseImpl(responseMessage.getSoapPart().getBodyContentAsElement());
        mimeResponse = resourceResponse.getMimeResponse();
    }

    public GetResourceResponseContext(Message responseMessage, BaseRequestContext requestContext)
            throws IOException, MessageException {
        super(responseMessage, requestContext);
        resourceResponse = new ResourceResponseImpl(responseMessage.getSoapPart().getBodyContentAsElement());
        mimeResponse = resourceResponse.getMimeResponse();
    }

    public String getSessionID() {
        ISessionContext sessionContext = resourceResponse.getSessionContext();
        return sessionContext == null ? null : sessionContext.getSessionID();
    }

    //  ~ convenience accessors provide the same interface as the GetMarkupResponseContext


    //  ~ accessor for resourceResponse

    public ResourceResponseImpl getResourceResponse() {
        return resourceResponse;
    }

    public IPortletContext getPortletContext() {
        return resourceResponse.getPortletContext();
    }

    public String getMimeType() {
        return mimeResponse == null ? null : mimeResponse.getMimeType();
    }

    public byte[] getMarkupBinary() {
        return mimeResponse == null ? null : mimeResponse.getItemBinary();
    }

    public String getMarkupString() {
        return mimeResponse == null ? null : mimeResponse.getItemString();
    }

    /**
     * Returns null when there is no mime response or no mime type. Otherwise it returns a Java
     * charset name, never an IANA one.
     */
    public String getMarkupCharacterSet() {
        return getCharacterEncoding(mimeResponse == null ? null : mimeResponse.getMimeType());
    }


    /**
     * Helper method which extracts the character encoding from the
     * mimetype.
     *
     * @param mimeTypeStr the mime type, possibly with a charset parameter
     * @return Character encoding from the mime type, else the HttpServletResponse's one, else UTF-8
     */
    private String extractCharacterEncoding(String mimeTypeStr)
            throws ParseException {
        String enc = null;
        // if we have a mime type, then extract the character encoding parameter
        if (mimeTypeStr != null) {
            // A malformed mime type throws ParseException here. getCharacterEncoding catches it
            // and falls back to the servlet response's charset.
            ContentType contentType = new ContentType(mimeTypeStr);
            enc = contentType.getParameter("charset");
        }

        // if we don't have a character encoding from the mime type, then
        // check the HttpServletReponse
        enc = (enc == null ? getHttpServletResponseCharacterSet() : enc);
        return enc;
    }

    /**
     * Uses UTF-8 when the servlet response has no character encoding set.
     */
    private String getHttpServletResponseCharacterSet() {
        return (getHttpServletResponse().getCharacterEncoding() != null
                ? getHttpServletResponse().getCharacterEncoding()
                : "UTF-8");
    }

    private String getCharacterEncoding(String mimeTypeStr) {
        // A missing mime type gives null, while a mime type without a charset falls back. For
        // example, "text/html; charset=ISO-8859-1" yields ISO-8859-1, and "text/html" yields the
        // servlet response's encoding or UTF-8.
        if (mimeTypeStr == null) {
            return null;
        }
        String enc;
        try {
            enc = extractCharacterEncoding(mimeTypeStr);
        } catch (ParseException pe) {
            Debug debug = Debug.getInstance(GetMarkupResponseContext.class);

            if (debug.ON) {
                debug.out("Error trying to extract character encoding, the exception is ");
                debug.out(pe);
            }
            // A malformed mime type is logged and then treated as if it had no charset parameter.
            ConsumerLogger.contentTypeCouldNotGetParameter(mimeTypeStr, "charset", pe);
            enc = getHttpServletResponseCharacterSet();
        }
        // convert the IANA character set encoding to a java readable
        // character set encoding
        enc = CharsetMap.getJavaFromIANA(enc);
        return enc;
    }
}
