package com.tf.cvcalc.doc;

import java.util.HashMap;

/**
 * The properties of a sheet, by key.
 */
public class SheetProperties {
    private final Sheet sheet;
    private final HashMap<Object, Object> values;

    public SheetProperties(Sheet sheet) {
        this(sheet, new HashMap<Object, Object>());
    }

    private SheetProperties(Sheet sheet, HashMap<Object, Object> values) {
        this.sheet = sheet;
        this.values = values;
    }

    /** A copy of these properties for another sheet. */
    public Object copyFor(Sheet sheet) {
        return new SheetProperties(sheet, new HashMap<Object, Object>(values));
    }
}
