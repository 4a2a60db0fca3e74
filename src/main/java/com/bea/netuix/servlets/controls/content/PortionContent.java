/*
 * Builds a portion's control tree by loading the tree at the given URI through UIServletInternal,
 * and wraps any Throwable in a UIControlException whose message names this control's content URI,
 * not the argument.
 */
package com.bea.netuix.servlets.controls.content;

import com.bea.netuix.logging.INetUIxExceptionTextFormatter;
import com.bea.netuix.logging.NetUIxExceptionTextFormatterFactory;
import com.bea.netuix.nf.UIControl;
import com.bea.netuix.nf.UIControlException;
import com.bea.netuix.servlets.manager.UIServletInternal;

public class PortionContent
    extends AbstractFileContent
{

    @Override
    public UIControl getTree(String aUri)
        throws UIControlException
    {
        try {
            return UIServletInternal.getTree(aUri, getContext(), false, null);
        }
        catch (Throwable t) {
            INetUIxExceptionTextFormatter textFormatter = NetUIxExceptionTextFormatterFactory.getFormatter();
            throw new UIControlException(textFormatter.errorCreatingTreeFromUri(getContentUri()), t);
        }

    }

}
