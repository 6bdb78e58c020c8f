package com.tf.cvcalc.doc;

public class AttributeRecord {
    public void put(AttributeKey key, Object value) {
        throw new UnsupportedOperationException();
    }
}
