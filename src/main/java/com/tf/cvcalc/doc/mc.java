/*
 * Returns the key unchanged as its string, so every lookup succeeds.
 */
package com.tf.cvcalc.doc;

/**
 * The last resort of the string lookup: a key that no bundle holds stands for itself.
 */
public class mc {
    public static String getString(String key) {
        return key;
    }
}
