/*
 * Mutable, serializable bean implementing RenderFormat. It holds a format type plus doctype name,
 * public id and system id, a namespace URI and a schema system id.
 */
package com.bea.netuix.servlets.controls.application.laf;

import com.bea.netuix.laf.RenderFormat;

import java.io.Serializable;

public class CustomRenderFormat implements RenderFormat, Serializable {
    
    /**
     * Every field starts null and holds whatever its setter last received, with no validation. So
     * a format built field by field can be read while only partly filled in, and callers must
     * handle null for any property not yet set.
     */
    private Type type;
    private String doctypeName;
    private String doctypePublicId;
    private String doctypeSystemId;
    private String namespaceUri;
    private String schemaSystemId;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getDoctypeName() {
        return doctypeName;
    }

    public void setDoctypeName(String doctypeName) {
        this.doctypeName = doctypeName;
    }

    public String getDoctypePublicId() {
        return doctypePublicId;
    }

    public void setDoctypePublicId(String doctypePublicId) {
        this.doctypePublicId = doctypePublicId;
    }

    public String getDoctypeSystemId() {
        return doctypeSystemId;
    }

    public void setDoctypeSystemId(String doctypeSystemId) {
        this.doctypeSystemId = doctypeSystemId;
    }

    public String getNamespaceUri() {
        return namespaceUri;
    }

    public void setNamespaceUri(String namespaceUri) {
        this.namespaceUri = namespaceUri;
    }

    public String getSchemaSystemId() {
        return schemaSystemId;
    }

    public void setSchemaSystemId(String schemaSystemId) {
        this.schemaSystemId = schemaSystemId;
    }
}
