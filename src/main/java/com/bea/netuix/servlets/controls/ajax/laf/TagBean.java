package com.bea.netuix.servlets.controls.ajax.laf;

import com.bea.json.JSONObject;
import com.bea.netuix.servlets.controls.application.laf.Tag;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * A render dependency tag resolved for one request, so that an Ajax response can hand it to the
 * client as JSON: <code>{"name": "script", "attributes": {"src": "..."}, "text": "..."}</code>.
 */
public class TagBean {

    /**
     * These fields are fixed when beanify runs. The attributes live in a map of their own, so the
     * bean does not follow later changes to the tag.
     */
    private final String name;
    private final Map<String, String> attributes;
    private final String text;

    /**
     * The constructor is private, so instances come only from beanify.
     */
    private TagBean(String name, Map<String, String> attributes, String text) {
        this.name = name;
        this.attributes = attributes;
        this.text = text;
    }

    /**
     * Resolves the tag's attributes and text for the request, as a tag renderer would, but leaves
     * them unescaped: the client sets them through the DOM.
     *
     * @param tag     the tag to resolve
     * @param request the current request
     * @return the resolved tag
     */
    public static TagBean beanify(Tag tag, HttpServletRequest request) {
        // LinkedHashMap keeps the order in which getAttributeNames returns the names.
        Map<String, String> attributes = new LinkedHashMap<String, String>();
        for (String attrName : tag.getAttributeNames()) {
            // Attributes with null names are skipped, as the tag renderers do.
            if (attrName != null) {
                // An attribute with a null value is kept rather than dropped, so that toJSONObject
                // can send it.
                attributes.put(attrName, tag.getAttribute(attrName, request));
            }
        }
        // The tag collector keeps no chromosome locator, so none is applied to the text.
        return new TagBean(tag.getName(), attributes, tag.getText(null, request));
    }

    /**
     * Converts the tag into a JSONObject. An attribute without a value is sent as null (a bare
     * attribute); a tag without text has no "text" key.
     *
     * @return <code>JSONObject</code> representation of the tag
     */
    public JSONObject toJSONObject() {
        JSONObject json = new JSONObject();
        json.put("name", name);

        JSONObject jsonAttributes = new JSONObject();
        for (Map.Entry<String, String> attribute : attributes.entrySet()) {
            // JSONObject.NULL is put in place of null so the attribute is sent as a JSON null.
            jsonAttributes.put(attribute.getKey(),
                attribute.getValue() != null ? attribute.getValue() : JSONObject.NULL);
        }
        json.put("attributes", jsonAttributes);

        json.put("text", text);
        return json;
    }
}
