/*
 * Decides whether a control may be added as a child by testing it against a fixed array of allowed
 * classes, and formats that array for messages. The test applies only when production mode is
 * enabled; otherwise every control is accepted.
 */
package com.bea.netuix.servlets.controls;

import com.bea.netuix.nf.UIControl;
import com.bea.netuix.servlets.manager.AppDescriptor;

public class ChildCheckHelper
{
    /**
     * Read once when the class loads, so a later change to production mode has no effect on this
     * class.
     */
    private static final boolean ENABLE_CHECK =
            AppDescriptor.getInstance().isProductionModeEnabled();

    private Class[] VALID_CHILDREN = null;

    public ChildCheckHelper(Class[] validChildren)
    {
        VALID_CHILDREN = validChildren;
    }


    public boolean isValidChild(UIControl control)
    {
        boolean rb = false;
        final Class[] validChildren = getValidChildren();

        if (!ENABLE_CHECK)
        {
			// children are only checked in production mode
			 rb = true;
        }
        else
        {
			// A null array allows any child, while an empty array allows none. Otherwise the loop
			// stops at the first class the control is an instance of, so an entry of A also
			// accepts every subclass of A.
			if (validChildren == null)  rb = true;
			else if (validChildren.length == 0 ) rb = false;
			else {
				for (int ii = 0; ii < validChildren.length; ii++)
				{
					Class aClass = validChildren[ii];

					if (aClass.isInstance(control))
					{
						rb = true;
						break;
					}
				}
			}
        }

        return rb;
    }

    public Class[] getValidChildren()
    {
        return VALID_CHILDREN;
    }

    public String getValidChildrenAsString()
    {
        final StringBuilder sb = new StringBuilder();
        final Class[] validClasses = getValidChildren();

        sb.append("[");
        // For example, a null array yields "[any]", an empty array "[]", and two classes "[a.A,
        // b.B]".
        if(validClasses == null)
            sb.append("any");
        else
        {
            for (int ii = 0; ii < validClasses.length; ii++)
            {
                final Class aClass = validClasses[ii];

                if (ii > 0)
                {
                    sb.append(", ");
                }

                sb.append(aClass.getName());
            }
        }
        sb.append("]");


        return sb.toString();
    }
}
