package com.bea.json;

import java.util.Collection;

/**
 * A JSON array over org.json's. Appending reports its failure as this package's
 * JSONException.
 */
public class JSONArray extends org.json.JSONArray {

    /**
     * Creates an empty array.
     */
    public JSONArray() {
        super();
    }

    /**
     * Creates an array holding the elements of the collection, in its iteration order.
     *
     * @param collection the elements
     */
    public JSONArray(Collection<?> collection) {
        super(collection);
    }

    /**
     * Appends a value to the end of the array.
     *
     * @throws JSONException if the value is not a valid JSON value
     */
    @Override
    public JSONArray put(Object value) throws JSONException {
        // org.json's failure is rethrown as this package's type, keeping its message and the
        // original as the cause.
        try {
            super.put(value);
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
        // Returns this same array, typed as this class, so puts can be chained.
        return this;
    }
}
