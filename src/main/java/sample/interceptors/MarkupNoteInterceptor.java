/*
 * A getMarkup interceptor whose only work is in postInvoke. When the producer returned string
 * markup, it appends a paragraph with the portlet instance label and the requested mode. Each hook
 * returns CONTINUE_CHAIN, so the following interceptors still run in every case.
 */
package sample.interceptors;

import com.bea.netuix.xml.util.XmlUtils;
import com.bea.wsrp.consumer.interceptor.IGetMarkupInterceptor;
import com.bea.wsrp.consumer.interceptor.Status;
import com.bea.wsrp.model.markup.IGetMarkupRequestContext;
import com.bea.wsrp.model.markup.IGetMarkupResponseContext;

/**
 * The getMarkup interceptor of the sample (WEB-INF/wsrp-consumer-handler-config.xml): after each
 * getMarkup it appends a line to the producer's markup naming the portlet instance and the mode
 * the consumer asked for.
 */
public class MarkupNoteInterceptor implements IGetMarkupInterceptor {
    /**
     * Leaves the outgoing request unchanged.
     */
    public Status.PreInvoke preInvoke(IGetMarkupRequestContext getMarkupContext) {
        return Status.PreInvoke.CONTINUE_CHAIN;
    }

    public Status.PostInvoke postInvoke(IGetMarkupRequestContext getMarkupRequestContext,
                                        IGetMarkupResponseContext getMarkupResponseContext) {
        String markup = getMarkupResponseContext.getMarkupString();
        // A response without string markup is passed on as it came.
        if (markup != null) {
            // The label and mode are encoded by XmlUtils.xmlEncodeCharacterData before they go
            // inside the b element, so their characters cannot break the markup that was returned.
            String note = XmlUtils.xmlEncodeCharacterData(
                getMarkupRequestContext.getPortletInstanceLabel() + " in "
                + getMarkupRequestContext.getMode());
            getMarkupResponseContext.setMarkupString(markup
                + "<p>Intercepted: <b class=\"interceptor\">" + note + "</b></p>\n");
        }
        return Status.PostInvoke.CONTINUE_CHAIN;
    }

    public Status.OnFault onFault(IGetMarkupRequestContext getMarkupRequestContext,
                                  IGetMarkupResponseContext getMarkupResponseContext, Throwable t) {
        // Faults and I/O failures are passed on without a note.
        return Status.OnFault.CONTINUE_CHAIN;
    }

    public Status.OnIOFailure onIOFailure(IGetMarkupRequestContext getMarkupRequestContext,
                                          IGetMarkupResponseContext getMarkupResponseContext,
                                          Throwable t) {
        return Status.OnIOFailure.CONTINUE_CHAIN;
    }
}
