package com.bea.wsrp.model.markup;

import java.util.List;
import java.util.Map;

/**
 * One uploaded file (or a whole uploaded body) sent with an interaction.
 */
public interface IUploadContext {
    String getMimeType();

    void setMimeType(String mimeType);

    byte[] getUploadData();

    void setUploadData(byte[] uploadData);

    /**
     * The MIME headers of the uploaded part, by name; a copy.
     */
    Map<String, List<String>> getMimeAttributes();

    /**
     * getMimeAttributes returns a copy, so changes to that map are lost; set the whole map here
     * instead.
     */
    void setMimeAttributes(Map<String, List<String>> mimeAttributes);
}
