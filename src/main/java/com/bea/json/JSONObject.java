package com.bea.json;

import java.util.Map;

/**
 * A JSON object over org.json's. Every put reports its failure as this package's
 * JSONException.
 */
public class JSONObject extends org.json.JSONObject {

    /**
     * Creates an empty object.
     */
    public JSONObject() {
        super();
    }

    /**
     * Creates an object holding the entries of the map; null values are left out.
     *
     * @param map the entries
     */
    public JSONObject(Map<?, ?> map) {
        super(map);
    }

    /**
     * Puts a value under the key; a null value removes the key. The typed puts of org.json
     * (boolean, Map, Collection, ...) come through here as well.
     *
     * @throws JSONException if the value is not a valid JSON value
     */
    @Override
    public JSONObject put(String key, Object value) throws JSONException {
        // As in JSONArray.put: org.json's failure becomes this package's JSONException, with its
        // message kept and the original as the cause.
        try {
            super.put(key, value);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
        // Returning this keeps chained puts typed as this class.
        return this;
    }
}
