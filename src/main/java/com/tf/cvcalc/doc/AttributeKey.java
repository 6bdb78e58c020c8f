/*
 * The constructor is private and equals is not overridden, so keys compare by identity and only
 * the constants declared here exist.
 */
package com.tf.cvcalc.doc;

/**
 * Keys of attribute records; each key is its own instance.
 */
public class AttributeKey {
    /** The size of the attribute's object (1 for a filter column). */
    public static final AttributeKey SIZE = new AttributeKey();

    private AttributeKey() {
    }
}
