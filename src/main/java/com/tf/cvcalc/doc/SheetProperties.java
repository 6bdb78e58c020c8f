/*
 * Holds a sheet's properties in a map keyed by any object, and copies the map when a sheet is
 * duplicated.
 */
package com.tf.cvcalc.doc;

import java.util.HashMap;

/**
 * The properties of a sheet, by key.
 */
public class SheetProperties {
    private final HashMap<Object, Object> values;

    public SheetProperties() {
        this(new HashMap<Object, Object>());
    }

    private SheetProperties(HashMap<Object, Object> values) {
        this.values = values;
    }

    /** A copy of these properties for another sheet. */
    public Object copyFor(Sheet sheet) {
        // The map itself is duplicated, so later changes to either object stay apart; the keys and
        // values are the same objects.
        return new SheetProperties(new HashMap<Object, Object>(values));
    }
}
