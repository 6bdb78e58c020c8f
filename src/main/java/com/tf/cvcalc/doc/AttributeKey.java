package com.tf.cvcalc.doc;

public class AttributeKey {
    public static AttributeKey SIZE;
}
