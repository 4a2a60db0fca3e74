/*
 * Holds the reply to an initCookie call. From a response message it takes only the namespace URI
 * of the SOAP body's root element; the cookie strings are set separately through
 * setResponseCookies.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.model.markup.IInitCookieResponseContext;
import com.bea.wsrp.transport.soap.Message;
import com.bea.wsrp.transport.soap.MessageException;

import java.util.List;

import org.w3c.dom.Element;

public class InitCookieResponseContext
        extends BaseResponseContext
        implements IInitCookieResponseContext {
    private List<String> responseCookies;

    public InitCookieResponseContext(BaseRequestContext requestContext) {
        super(requestContext);
    }

    public InitCookieResponseContext(Message responseMessage, BaseRequestContext requestContext)
            throws MessageException {
        super(requestContext);
        Element root = responseMessage.getSoapPart().getBodyContentAsElement();
        // A body with no root element leaves the namespace unset instead of failing.
        if (root != null) {
            super.setNamespaceUri(root.getNamespaceURI());
        }
    }


    @Override
    public List<String> getResponseCookies() {
        // Null until setResponseCookies is called.
        return responseCookies;
    }

    public void setResponseCookies(List<String> cookies) {
        responseCookies = cookies;
    }
}
