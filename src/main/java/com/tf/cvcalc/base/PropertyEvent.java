/*
 * Document property change event. It adds nothing to PropertyChangeEvent, so listeners read the
 * name and the old and new values through its standard getters.
 */
package com.tf.cvcalc.base;

import java.beans.PropertyChangeEvent;

/**
 * A property change event of the document: source, property name, old and new value.
 */
public class PropertyEvent extends PropertyChangeEvent {
    public PropertyEvent(Object source, String propertyName, Object oldValue, Object newValue) {
        super(source, propertyName, oldValue, newValue);
    }
}
