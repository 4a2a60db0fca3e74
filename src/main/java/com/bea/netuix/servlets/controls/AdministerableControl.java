/*
 * Declares three string properties, a definition id, a markup type and a markup name, each as a
 * getter and setter pair, and nests a serializable class that implements them by storing each
 * value in its own field.
 */
package com.bea.netuix.servlets.controls;

import java.io.Serializable;

public interface AdministerableControl
{
    String getDefinitionId();
    void setDefinitionId(String id);

    String getMarkupType();
    void setMarkupType(String markupType);

    String getMarkupName();
    void setMarkupName(String markupName);

    /**
     * Values are kept exactly as given, with no checks, so each field starts as null and a null
     * that is set is returned until it is replaced.
     */
    public class AdministerableControlDelegate
            implements AdministerableControl, Serializable
    {
        private String mDefinitionId;
        private String mMarkupType;
        private String mMarkupName;

        public String getDefinitionId()
        {
            return mDefinitionId;
        }

        public void setDefinitionId(String id)
        {
            mDefinitionId = id;
        }

        public String getMarkupType()
        {
            return mMarkupType;
        }

        public void setMarkupType(String markupType)
        {
            mMarkupType = markupType;
        }

        public String getMarkupName()
        {
            return mMarkupName;
        }

        public void setMarkupName(String markupName)
        {
            mMarkupName = markupName;
        }

    }

}
