/*
 * Wraps one uploadContexts element handed in by the caller, such as the element
 * ResourceParamsImpl.addUploadContext creates. The mime type is child text and the upload data is
 * binary child content. The MIME attributes are repeated named strings, read back as a map of name
 * to values.
 */
package com.bea.wsrp.bind.markup;

import com.bea.wsrp.bind.DomBean;
import com.bea.wsrp.model.markup.IUploadContext;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

/**
 * One uploadContexts element: mimeType, uploadData (base64) and the part's MIME headers as
 * mimeAttributes named strings.
 */
public class UploadContextImpl extends DomBean implements IUploadContext {
    private static final String[] ORDER = {
        "mimeType", "uploadData", "mimeAttributes", "extensions"};

    public UploadContextImpl(Element element) {
        super(element, ORDER);
    }

    public String getMimeType() {
        return getChildText("mimeType");
    }

    public void setMimeType(String mimeType) {
        setChildText("mimeType", mimeType);
    }

    public byte[] getUploadData() {
        return getChildBinary("uploadData");
    }

    public void setUploadData(byte[] uploadData) {
        setChildBinary("uploadData", uploadData);
    }

    public Map<String, List<String>> getMimeAttributes() {
        return getNamedStrings("mimeAttributes");
    }

    /**
     * Replaces the MIME attributes; null sends none.
     */
    public void setMimeAttributes(Map<String, List<String>> mimeAttributes) {
        // Clearing first makes this a replacement. A null map leaves no attributes, and a null
        // value list skips its key. Each value in a list becomes its own named string, so
        // {"Content-Type":["a","b"]} yields two entries.
        removeChildren("mimeAttributes");
        if (mimeAttributes == null) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : mimeAttributes.entrySet()) {
            if (entry.getValue() == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                addNamedString("mimeAttributes", entry.getKey(), value);
            }
        }
    }
}
