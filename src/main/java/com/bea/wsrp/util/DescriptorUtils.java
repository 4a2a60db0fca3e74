package com.bea.wsrp.util;

import com.bea.wsrp.consumer.l10n.ConsumerExceptionTextFormatter;

import java.util.ArrayList;
import java.util.List;

import org.apache.xmlbeans.XmlError;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlOptions;

/**
 * Checks descriptors read from a web application against their schema.
 */
public final class DescriptorUtils {
    private DescriptorUtils() {
    }

    /**
     * Validates the parsed descriptor.
     *
     * @param webAppName     the web application, for the message
     * @param descriptorPath the path of the descriptor in the web application, for the message
     * @param document       the parsed descriptor
     * @throws XmlException naming every error when the descriptor is not valid
     */
    public static void validate(String webAppName, String descriptorPath, XmlObject document)
        throws XmlException {
        List<XmlError> errors = new ArrayList<XmlError>();
        XmlOptions options = new XmlOptions();
        options.setErrorListener(errors);
        if (document.validate(options)) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (XmlError error : errors) {
            if (text.length() > 0) {
                text.append("; ");
            }
            text.append(error.toString());
        }
        throw new XmlException(ConsumerExceptionTextFormatter.getInstance().invalidDescriptor(
            descriptorPath, webAppName, text.toString()), null, errors);
    }
}
