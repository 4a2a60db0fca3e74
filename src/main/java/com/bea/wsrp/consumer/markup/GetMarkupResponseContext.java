/*
 * Holds the consumer's view of one getMarkup response. It starts either as an empty
 * GetMarkupResponse that the setters fill, or as one parsed from the producer's SOAP body. When
 * the markup or session context is absent, the getters return null, 0, -1 or the inline reference,
 * while the setters create those contexts on first use through the private lazy accessors.
 * getMarkupData turns the available markup (a SOAP attachment, binary bytes or a string) into one
 * input stream, caches it in the base class and clears the binary and string fields, so later
 * calls return the cached stream. Encodings come from the MIME type's charset parameter, then the
 * servlet response encoding, then UTF-8.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.p13n.management.ApplicationHelper;
import com.bea.p13n.util.debug.Debug;
import com.bea.wsrp.bind.markup.GetMarkupResponse;
import com.bea.wsrp.consumer.i18n.ConsumerLogger;
import com.bea.wsrp.ext.holders.MarkupResponseState;
import com.bea.wsrp.ext.holders.XmlPayload;
import com.bea.wsrp.model.markup.IGetMarkupResponseContext;
import com.bea.wsrp.model.markup.IMarkupContext;
import com.bea.wsrp.model.markup.ISessionContext;
import com.bea.wsrp.transport.soap.BinaryPart;
import com.bea.wsrp.transport.soap.Message;
import com.bea.wsrp.transport.soap.MessageException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.mail.internet.ContentType;
import javax.mail.internet.ParseException;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Element;

import weblogic.utils.CharsetMap;

public class GetMarkupResponseContext extends BaseResponseContext implements IGetMarkupResponseContext
{
    /**
     * Bound response object that every accessor reads or writes through; each constructor assigns
     * it and setResponseObject can replace it.
     */
    private GetMarkupResponse getMarkupResponse;

    public GetMarkupResponseContext(GetMarkupRequestContext requestContext)
    {
        super(requestContext);
        getMarkupResponse = new GetMarkupResponse();
    }

    public GetMarkupResponseContext(GetMarkupRequestContext requestContext, HttpServletResponse httpServletResponse)
    {
        super(requestContext, httpServletResponse);
        getMarkupResponse = new GetMarkupResponse();
    }

    // builds the context from a producer's SOAP response message
    public GetMarkupResponseContext(Message responseMessage, BaseRequestContext requestContext,
                                    HttpServletResponse httpServletResponse)
            throws IOException, MessageException
    {
        super(responseMessage, requestContext, httpServletResponse);

        // Parses the binding from the SOAP body content element and records that element's
        // namespace URI in the base context.
        Element root = responseMessage.getSoapPart().getBodyContentAsElement();
        getMarkupResponse = new GetMarkupResponse(root);
        setNamespaceUri(root.getNamespaceURI());
    }

    protected void setResponseObject(GetMarkupResponse getMarkupResponse)
    {
        this.getMarkupResponse = getMarkupResponse;
    }

    public Object getMarkupResponseState()
    {
        // Returns null whenever there is no markup context, whatever response state may have been
        // set.
        return getMarkupResponse.getMarkupContext() == null ? null : getMarkupResponse.getMarkupResponseState();
    }

    public void setMarkupResponseState(XmlPayload xmlPayload)
    {
        getMarkupResponse.setMarkupResponseState(xmlPayload);
    }

    public void setMarkupResponseState(MarkupResponseState markupResponseState)
    {
        getMarkupResponse.setMarkupResponseState(markupResponseState);
    }

    public String getMarkupString()
    {
        return getMarkupResponse.getMarkupContext() == null ? null : getMarkupResponse.getMarkupContext()
                .getItemString();
    }

    public void setMarkupString(String markupString)
    {
        // Creates the markup context on first use, so after any markup setter runs the getters
        // above stop returning null.
        getMarkupContext().setItemString(markupString);
    }

    public byte[] getMarkupBinary()
    {
        return getMarkupResponse.getMarkupContext() == null ? null : getMarkupResponse.getMarkupContext()
                .getItemBinary();
    }

    public void setMarkupBinary(byte[] markupBinary)
    {
        getMarkupContext().setItemBinary(markupBinary);
    }

    public String getMimeType()
    {
        return getMarkupResponse.getMarkupContext() == null ? null : getMarkupResponse.getMarkupContext().getMimeType();
    }

    public void setMimeType(String mimeType)
    {
        getMarkupContext().setMimeType(mimeType);
    }

    public String getMarkupCharacterSet()
    {
        // With no markup context the null MIME type gives null; with a MIME type lacking a charset
        // parameter the servlet response encoding, or UTF-8, is used instead.
        return getCharacterEncoding(
                getMarkupResponse.getMarkupContext() == null ? null : getMarkupResponse.getMarkupContext()
                        .getMimeType());
    }

    public String getMarkupRefId()
    {
        // Defaults to the inline reference's string when no markup context exists.
        return getMarkupResponse.getMarkupContext() == null ? IMarkupContext.MarkupRef.inline.toString() :
                getMarkupResponse.getMarkupContext().getMarkupRef().toString();
    }

    public void setMarkupCharacterSet(String encoding)
    {
        // Only rewrites an existing MIME type; with none set the encoding is dropped. For example
        // "text/html" with encoding "UTF-8" becomes a content type string that carries a charset
        // parameter of UTF-8.
        if (getMimeType() != null)
        {
            try
            {
                ContentType contentType = new ContentType(getMimeType());
                contentType.setParameter("charset", encoding);
                getMarkupContext().setMimeType(contentType.toString());
            }
            catch (ParseException pe)
            {
                Debug debug = Debug.getInstance(GetMarkupResponseContext.class);
                if (debug.ON)
                {
                    debug.out("Error trying to extract character encoding, the exception is ");
                    debug.out(pe);
                }

                // On a malformed MIME type the stored value stays unchanged and the failure is
                // only logged.
                ConsumerLogger.contentTypeCouldNotGetParameter(getMimeType(), "charset", pe);
            }
        }
    }

    public String getLocale()
    {
        return getMarkupResponse.getMarkupContext() == null ? null : getMarkupResponse.getMarkupContext().getLocale();
    }

    public boolean isRequiresUrlRewritingOn()
    {
        return getMarkupResponse.getMarkupContext() != null &&
               getMarkupResponse.getMarkupContext().isRequiresRewriting();
    }

    public void setRequiresUrlRewritingOn(boolean value)
    {
        getMarkupContext().setRequiresRewriting(value);
    }

    public int getExpires()
    {
        // Returns 0 when either the markup context or its cache control is missing; the user scope
        // and validate tag below return null in the same cases.
        return getMarkupResponse.getMarkupContext() != null &&
               getMarkupResponse.getMarkupContext().getCacheControl() != null ? getMarkupResponse.getMarkupContext()
                .getCacheControl().getExpires() : 0;
    }

    public String getUserScope()
    {
        return getMarkupResponse.getMarkupContext() != null &&
               getMarkupResponse.getMarkupContext().getCacheControl() != null ? getMarkupResponse.getMarkupContext()
                .getCacheControl().getUserScope() : null;
    }

    public String getValidateTag()
    {
        return getMarkupResponse.getMarkupContext() == null ||
               getMarkupResponse.getMarkupContext().getCacheControl() == null ? null : getMarkupResponse
                .getMarkupContext().getCacheControl().getValidateTag();
    }

    public String getPreferredTitle()
    {
        return getMarkupResponse.getMarkupContext() == null ? null : getMarkupResponse.getMarkupContext()
                .getPreferredTitle();
    }

    public void setPreferredTitle(String title)
    {
        getMarkupContext().setPreferredTitle(title);
    }

    public String getSessionID()
    {
        return getMarkupResponse.getSessionContext() == null ? null : getMarkupResponse.getSessionContext()
                .getSessionID();
    }

    public void setSessionID(String sessionID)
    {
        getSessionContext().setSessionID(sessionID);
    }

    public int getSessionExpires()
    {
        // Returns -1 when the producer sent no session context.
        return getMarkupResponse.getSessionContext() == null ? -1 : getMarkupResponse.getSessionContext()
                .getSessionExpires();
    }

    public void setSessionExpires(int sessionExpires)
    {
        getSessionContext().setSessionExpires(sessionExpires);
    }

    @Override
    public InputStream getMarkupData() throws IOException
    {
        // A stream that is already set, by an earlier call or by setMarkupData, is returned as is.
        // The first pass below clears the binary and string fields, so repeated calls depend on
        // this cache.
        if (super.getMarkupData() != null)
        {
            return super.getMarkupData();
        }

        // Character encoding priority:
        // markup attachment -> markup wrapper -> markup string ->  servlet response
        String enc = null;
        BinaryPart binaryPart = null;
        if (getSoapMessage() != null)
        {
            // Takes the next SOAP attachment as the markup part; getNextPart advances through the
            // attachments, so this reads it only once.
            if (getSoapMessage().hasMoreAttachments())
            {
                binaryPart = (BinaryPart) getSoapMessage().getNextPart();
            }

            if (binaryPart != null)
            {
                String mimeTypeStr = binaryPart.getContentType();
                // The attachment's own Content-Type charset wins over the markup context's MIME
                // type; setMarkupCharacterSet then writes it into that MIME type if one exists.
                enc = getCharacterEncoding(mimeTypeStr);

                try
                {
                    setMarkupData(binaryPart.getInputStream());
                    setMarkupCharacterSet(enc);
                }
                catch (MessageException e)
                {
                    Debug debug = Debug.getInstance(GetMarkupResponseContext.class);
                    if (debug.ON)
                    {
                        debug.out("Error reading markup data, following is the exception ");
                        debug.out(e);
                    }

                    ConsumerLogger.errorReadingMarkupContent(ApplicationHelper.getWebAppName(getServletContext()), getPortletInstanceLabel(), e);
                    // A failed attachment read yields null instead of a stream, after logging with
                    // the web app name and the portlet instance label.
                    return null;
                }
            }
            else if (getMarkupBinary() != null && getMarkupBinary().length > 0)
            {
                // Binary markup is wrapped unchanged; the encoding is only recorded and used for
                // the consistency check below.
                enc = getCharacterEncoding(getMimeType());

                setMarkupData(new ByteArrayInputStream(getMarkupBinary()));
                setMarkupCharacterSet(enc);
            }
            else if (getMarkupString() != null && getMarkupString().length() > 0)
            {
                // Strings are encoded with the MIME charset or, when there is no MIME type, with
                // the servlet response encoding mapped from its IANA name to a Java name; with
                // neither set this falls back to UTF-8.
                enc = getCharacterEncoding(getMimeType());

                setMarkupData(new ByteArrayInputStream(getMarkupString().getBytes(
                        enc != null ? enc : CharsetMap.getJavaFromIANA(getHttpServletResponseCharacterSet()))));
                setMarkupCharacterSet(enc);
            }
        }
        else if (getMarkupBinary() != null && getMarkupBinary().length > 0)
        {
            // Without a SOAP message the same binary-then-string order applies, skipping
            // attachments.
            enc = getCharacterEncoding(getMimeType());

            setMarkupData(new ByteArrayInputStream(getMarkupBinary()));
            setMarkupCharacterSet(enc);
        }
        else if (getMarkupString() != null && getMarkupString().length() > 0)
        {
            enc = getCharacterEncoding(getMimeType());

            setMarkupData(new ByteArrayInputStream(getMarkupString().getBytes(
                    enc != null ? enc : CharsetMap.getJavaFromIANA(getHttpServletResponseCharacterSet()))));
            setMarkupCharacterSet(enc);
        }

        String responseCharacterEncoding = CharsetMap.getJavaFromIANA(getHttpServletResponse()
                .getCharacterEncoding());

        // A mismatch between the markup charset and the servlet response charset is only logged;
        // no transcoding happens, so the bytes stream in the markup's encoding. A null enc skips
        // the check.
        if (enc != null && !enc.equalsIgnoreCase(responseCharacterEncoding))
        {
            ConsumerLogger.inconsistentCharacterEncoding(
                    getRequestContext().getPortletContext().getPortletHandle(),
                    responseCharacterEncoding,
                    enc);
        }

        // Null when no attachment, binary data or non-empty string was found.
        return super.getMarkupData();
    }

    private String getCharacterEncoding(String mimeTypeStr)
    {
        // A null MIME type gives null, so callers apply their own fallback; a parse error falls
        // back to the response encoding here. Either way the result is mapped from an IANA name to
        // a Java charset name.
        if (mimeTypeStr == null) return null;

        String enc;
        try
        {
            enc = extractCharacterEncoding(mimeTypeStr);
        }
        catch (ParseException pe)
        {
            Debug debug = Debug.getInstance(GetMarkupResponseContext.class);
            if (debug.ON)
            {
                debug.out("Error trying to extract character encoding, the exception is ");
                debug.out(pe);
            }

            // log a message here
            ConsumerLogger.contentTypeCouldNotGetParameter(mimeTypeStr, "charset", pe);
            enc = getHttpServletResponseCharacterSet();
        }

        enc = CharsetMap.getJavaFromIANA(enc);
        return enc;
    }

    private String extractCharacterEncoding(String mimeType) throws ParseException
    {
        String enc = null;

        if (mimeType != null)
        {
            ContentType contentType = new ContentType(mimeType);
            enc = contentType.getParameter("charset");
        }

        // A MIME type without a charset parameter, such as "text/html", takes the servlet response
        // encoding instead.
        enc = (enc == null) ? getHttpServletResponseCharacterSet() : enc;

        return enc;
    }

    private String getHttpServletResponseCharacterSet()
    {
        // UTF-8 is the last resort when the response has no encoding set.
        return getHttpServletResponse().getCharacterEncoding() != null ? getHttpServletResponse()
                .getCharacterEncoding() : "UTF-8";
    }

    @Override
    public void setMarkupData(InputStream markupData)
    {
        // Clearing binary and string keeps one source of markup; the clearing setters also create
        // a markup context if none exists.
        super.setMarkupData(markupData);
        setMarkupBinary(null);
        setMarkupString(null);
    }

    private ISessionContext getSessionContext()
    {
        // Adds a session context on first write so the setters never see null; the public getters
        // check for null themselves, so reading does not add one.
        return getMarkupResponse.getSessionContext() == null ? getMarkupResponse.addSessionContext() : getMarkupResponse.getSessionContext();
    }

    private IMarkupContext getMarkupContext()
    {
        // Same lazy creation for the markup context, used by every markup setter and by
        // setMarkupData.
        return getMarkupResponse.getMarkupContext() == null ? getMarkupResponse.addMarkupContext() : getMarkupResponse.getMarkupContext();
    }

    private String getPortletInstanceLabel()
    {
        String portletInstanceLabel;
        // Null without a request context; otherwise the request context must be a
        // GetMarkupRequestContext or the cast fails.
        if (getRequestContext() == null)
        {
            portletInstanceLabel = null;
        }
        else
        {
            portletInstanceLabel = ((GetMarkupRequestContext) getRequestContext()).getPortletInstanceLabel();
        }
        return portletInstanceLabel;
    }
}
