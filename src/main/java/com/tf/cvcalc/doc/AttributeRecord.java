/*
 * Maps attribute keys to arbitrary values in a HashMap. Since keys compare by identity, a lookup
 * must use the same constant that stored the value.
 */
package com.tf.cvcalc.doc;

import java.util.HashMap;

/**
 * A keyed attribute record created by the document (type 201).
 */
public class AttributeRecord {
    private final HashMap<AttributeKey, Object> values = new HashMap<AttributeKey, Object>();

    /** Stores value under key, replacing any value there. */
    public void put(AttributeKey key, Object value) {
        values.put(key, value);
    }

    /** The value stored under key, or null. */
    public Object get(AttributeKey key) {
        // Null also comes back when null itself was stored under key.
        return values.get(key);
    }
}
