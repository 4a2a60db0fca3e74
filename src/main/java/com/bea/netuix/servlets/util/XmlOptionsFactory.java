package com.bea.netuix.servlets.util;

import com.bea.xml.XmlOptions;

public class XmlOptionsFactory
{
    private XmlOptionsFactory()
    {
    }

    /**
     * Returns a new XmlOptions on every call, so callers can modify it freely.
     */
    public static XmlOptions getStandardOptions()
    {
        return new XmlOptions();
    }
}
