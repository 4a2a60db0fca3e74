/*
 * Response context for releaseSessions that keeps the cookie strings from the reply next to the
 * base response state.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.model.markup.IReleaseSessionsResponseContext;

import java.util.List;

public class ReleaseSessionsResponseContext extends BaseResponseContext
        implements IReleaseSessionsResponseContext
{
    /**
     * Null until setResponseCookies is called; the list is stored as given.
     */
    private List<String> responseCookies;

    public ReleaseSessionsResponseContext(BaseRequestContext requestContext)
    {
        super(requestContext);
    }

    public List<String> getResponseCookies()
    {
        return responseCookies;
    }

    public void setResponseCookies(List<String> cookies)
    {
        this.responseCookies = cookies;
    }
}
