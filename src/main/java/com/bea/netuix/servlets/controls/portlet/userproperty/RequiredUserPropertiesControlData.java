/*
 * Holds creation data for a required-user-properties element. It stores a mode from
 * AllNoneSpecified, set either from its string form or directly, and answers one boolean query per
 * mode. It also lists the names of its SpecifiedPropertyControlData children.
 */
package com.bea.netuix.servlets.controls.portlet.userproperty;

import com.bea.netuix.nf.UIControlData;
import com.bea.netuix.xbeans.netuix.AllNoneSpecified;
import com.bea.p13n.util.debug.Debug;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class is used to hold creation data for the &lt;required-user-properties&gt; element in an
 * Portlet.
 */
public class RequiredUserPropertiesControlData extends UIControlData {
	private static final long serialVersionUID = 3257288024126993976L;
    private static final Debug DEBUG = Debug.getInstance(RequiredUserPropertiesControlData.class);

    private AllNoneSpecified.Enum properties;

    /**
     * Each of the four queries calls equals on the constant, so an unset null mode makes all of
     * them return false rather than throw.
     */
    public boolean isAll() {
        return AllNoneSpecified.ALL.equals(properties);
    }

    public boolean isNone() {
        return AllNoneSpecified.NONE.equals(properties);
    }

    public boolean isSpecified() {
        return AllNoneSpecified.SPECIFIED.equals(properties);
    }

    public boolean isWebAppDefault() {
        return AllNoneSpecified.WEBAPP_DEFAULT.equals(properties);
    }

    /**
     * The string is turned into the enum by forString and stored through assignProperties, so both
     * setters end in the same field.
     */
    public void setProperties(String properties) {
        assignProperties(AllNoneSpecified.Enum.forString(properties));
    }

    public void assignProperties(AllNoneSpecified.Enum properties) {
        this.properties = properties;
    }

    /**
     * @return the names of all SpecifiedPropertyControlData children
     */
    public Collection<String> getSpecifiedProperties() {
        Collection<String> specifiedProps = new LinkedList<String>();
        // Children that are not SpecifiedPropertyControlData are skipped, so with no such child an
        // empty list is returned; otherwise names keep the children's order.
        Iterator it = getChildrenIterator();
        while (it.hasNext()) {
            Object child = it.next();
            if (child instanceof SpecifiedPropertyControlData)
                specifiedProps.add(((SpecifiedPropertyControlData) child).getName());
        }
        return specifiedProps;
    }
}
