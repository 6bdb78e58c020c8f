package com.tf.cvcalc.base;

public class PropertyEvent {
    public PropertyEvent(Object source, String propertyName, Object oldValue, Object newValue) {
        throw new UnsupportedOperationException();
    }
}
