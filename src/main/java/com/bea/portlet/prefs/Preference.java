package com.bea.portlet.prefs;

import java.io.Serializable;
import java.util.Arrays;

/**
 * A portlet preference as declared in a portlet or desktop file: a name, its values, a
 * description, and whether it may be changed and may hold several values.
 */
public class Preference implements Serializable {

    private final String name;
    private final String description;
    private final boolean modifiable;
    private final boolean multiValued;
    /**
     * Not final, because setArrayValue replaces it. Never null: createPreference and setArrayValue
     * both turn null into an empty array.
     */
    private String[] values;

    private Preference(String name, String description, String[] values, boolean modifiable,
                       boolean multiValued) {
        this.name = name;
        this.description = description;
        this.values = values;
        this.modifiable = modifiable;
        this.multiValued = multiValued;
    }

    /**
     * Creates a preference holding the one value given; a null value gives no values.
     */
    public static Preference createPreference(String name, String description, String value,
                                              boolean modifiable, boolean multiValued) {
        // An empty array rather than null, so readers of getArrayValue need no null check.
        String[] values = (value == null) ? new String[0] : new String[] {value};
        return new Preference(name, description, values, modifiable, multiValued);
    }

    /**
     * False when the preference is read-only.
     */
    public boolean isModifiable() {
        return modifiable;
    }

    /**
     * Returns the values (the array itself, not a copy).
     */
    public String[] getArrayValue() {
        // Changing the returned array changes the preference, so callers that hand values out
        // clone them first.
        return values;
    }

    public void setArrayValue(String[] values) {
        // The array given is kept, not copied.
        this.values = (values == null) ? new String[0] : values;
    }

    @Override
    public String toString() {
        return name + "=" + Arrays.toString(values) + (modifiable ? "" : " (read-only)")
            + (multiValued ? " (multi-valued)" : "")
            + (description == null ? "" : " " + description);
    }
}
