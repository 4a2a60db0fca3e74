/*
 * Stand-in for the personalization layer's versioning stream reader, which no registry serves:
 * it reads a document written against an older namespace as if it used the current one.
 */
package com.bea.p13n.util;

import java.util.Iterator;
import java.util.Map;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.util.StreamReaderDelegate;

/**
 * Wraps a stream reader and reports each namespace URI that is a key of the version map as the
 * URI it maps to (e.g. .../8.0 as .../9.0), for elements, attributes and namespace declarations.
 */
public class VersioningXMLStreamReader extends StreamReaderDelegate {
    private final Map<String, String> versionMap;

    public VersioningXMLStreamReader(XMLStreamReader reader, Map<String, String> versionMap) {
        super(reader);
        this.versionMap = versionMap;
    }

    public String getNamespaceURI() {
        return map(super.getNamespaceURI());
    }

    public String getNamespaceURI(int index) {
        return map(super.getNamespaceURI(index));
    }

    public String getNamespaceURI(String prefix) {
        return map(super.getNamespaceURI(prefix));
    }

    public String getAttributeNamespace(int index) {
        return map(super.getAttributeNamespace(index));
    }

    public QName getName() {
        return map(super.getName());
    }

    public QName getAttributeName(int index) {
        return map(super.getAttributeName(index));
    }

    public NamespaceContext getNamespaceContext() {
        final NamespaceContext context = super.getNamespaceContext();
        return new NamespaceContext() {
            public String getNamespaceURI(String prefix) {
                return map(context.getNamespaceURI(prefix));
            }

            public String getPrefix(String namespaceURI) {
                String prefix = context.getPrefix(namespaceURI);
                if (prefix == null) {
                    for (Map.Entry<String, String> entry : versionMap.entrySet()) {
                        if (entry.getValue().equals(namespaceURI)) {
                            prefix = context.getPrefix(entry.getKey());
                            if (prefix != null) {
                                break;
                            }
                        }
                    }
                }
                return prefix;
            }

            public Iterator<String> getPrefixes(String namespaceURI) {
                return context.getPrefixes(namespaceURI);
            }
        };
    }

    private String map(String namespaceUri) {
        if (namespaceUri == null) {
            return null;
        }
        String mapped = versionMap.get(namespaceUri);
        return mapped == null ? namespaceUri : mapped;
    }

    private QName map(QName name) {
        if (name == null) {
            return null;
        }
        String mapped = map(name.getNamespaceURI());
        return mapped.equals(name.getNamespaceURI()) ? name
            : new QName(mapped, name.getLocalPart(), name.getPrefix());
    }
}
