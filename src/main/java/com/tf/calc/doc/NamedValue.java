package com.tf.calc.doc;

/**
 * A name with a count.
 */
public class NamedValue {
    /**
     * These are public mutable fields; name starts as null and count starts as 0.
     */
    public String name;
    public int count;
}
