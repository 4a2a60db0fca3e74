/*
 * Wraps a getRenderDependencies response: the parsed producer reply with its dependency tags,
 * script fragments and optional session context. When the context is built from a SOAP message,
 * each tag's text is rewritten during construction, so callers read tags that are already
 * rewritten. The accessors then read and write the dependencies context and a session context that
 * is created on first write.
 */
package com.bea.wsrp.consumer.markup;

import com.bea.wsrp.bind.markup.GetRenderDependenciesResponse;
import com.bea.wsrp.model.markup.IGetRenderDependenciesResponseContext;
import com.bea.wsrp.model.markup.IRenderDependencyTag;
import com.bea.wsrp.model.markup.IScriptFragment;
import com.bea.wsrp.model.markup.ISessionContext;
import com.bea.wsrp.transport.soap.Message;
import com.bea.wsrp.transport.soap.MessageException;

import java.io.IOException;
import java.util.List;

import org.w3c.dom.Element;

public class GetRenderDependenciesResponseContext extends BaseResponseContext implements IGetRenderDependenciesResponseContext
{
    /**
     * Parsed response, assigned only by the message constructor.
     */
    private GetRenderDependenciesResponse getRenderDependenciesResponse;

    GetRenderDependenciesResponseContext(BaseRequestContext requestContext)
    {
        super(requestContext);
    }

    // builds the context from a producer's SOAP response message
    GetRenderDependenciesResponseContext(Message responseMessage, BaseRequestContext requestContext)
            throws MessageException, IOException
    {
        super(responseMessage, requestContext);

        Element responseElement = responseMessage.getSoapPart().getBodyContentAsElement();
        getRenderDependenciesResponse = new GetRenderDependenciesResponse(responseElement);

        // Rewriting runs once per tag before any caller sees the tags; tags without text are left
        // untouched.
        for (IRenderDependencyTag tag : getRenderDependenciesResponse.getDependenciesContext().getTags())
        {
            // both WSRP rewriting and form extension rewriting may be necessary
            if (tag.getText() != null)
            {
                // The namespace prefix comes from the request context, which must be a
                // GetRenderDependenciesRequestContext, and is passed to the rewriter with the
                // servlet objects.
                RewritingReader reader = RewritingReaderFactory.getGetFormAndWsrpRewriter(tag.getText(),
                        getServletContext(),
                        requestContext.getHttpServletRequest(),
                        requestContext.getHttpServletResponse(),
                        ((GetRenderDependenciesRequestContext) requestContext).getNamespacePrefix());

                // The rewritten text replaces the original on the tag itself, so
                // getRenderDependencyTags returns the rewritten text.
                String text = reader.getAsString();
                tag.setText(text);
            }
        }
    }

    public List<IRenderDependencyTag> getRenderDependencyTags()
    {
        return getRenderDependenciesResponse.getDependenciesContext().getTags();
    }

    public void setRenderDependencyTags(List<IRenderDependencyTag> renderDependencyTags)
    {
        getRenderDependenciesResponse.getDependenciesContext().setTags(renderDependencyTags);
    }

    public List<IScriptFragment> getScriptFragments()
    {
        return getRenderDependenciesResponse.getDependenciesContext().getScripts();
    }

    public void setScriptFragments(List<IScriptFragment> scriptFragments)
    {
        getRenderDependenciesResponse.getDependenciesContext().setScripts(scriptFragments);
    }

    public String getSessionID()
    {
        return getRenderDependenciesResponse.getSessionContext() == null ? null :
               getRenderDependenciesResponse.getSessionContext().getSessionID();
    }

    public void setSessionID(String sessionID)
    {
        getSessionContext().setSessionID(sessionID);
    }

    public int getSessionExpires()
    {
        // Returns -1 when the producer sent no session context.
        return getRenderDependenciesResponse.getSessionContext() == null ? -1 : getRenderDependenciesResponse.getSessionContext().getSessionExpires();
    }

    public void setSessionExpires(int sessionExpires)
    {
        getSessionContext().setSessionExpires(sessionExpires);
    }

    private ISessionContext getSessionContext()
    {
        // Adds a session context on first write so setSessionID and setSessionExpires never see
        // null; the getters avoid calling this, so reading does not add one.
        return getRenderDependenciesResponse.getSessionContext() == null ? getRenderDependenciesResponse.addSessionContext() : getRenderDependenciesResponse.getSessionContext();
    }
}
