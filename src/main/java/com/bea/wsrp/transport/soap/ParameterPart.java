package com.bea.wsrp.transport.soap;

/**
 * A form field of a multipart/form-data body: a part with a name and no file name.
 */
public class ParameterPart {
    private final String name;

    private final String value;

    public ParameterPart(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String toString() {
        return name + "=" + value;
    }
}
