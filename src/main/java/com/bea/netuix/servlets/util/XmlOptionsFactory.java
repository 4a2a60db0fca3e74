/*
 * Supplies a newly built XmlOptions with default settings on each call.
 */
package com.bea.netuix.servlets.util;

import org.apache.xmlbeans.XmlOptions;

public class XmlOptionsFactory
{
    private XmlOptionsFactory()
    {
    }

    public static XmlOptions getStandardOptions()
    {
        return new XmlOptions();
    }
}
