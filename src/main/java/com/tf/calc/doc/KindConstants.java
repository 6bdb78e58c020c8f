/*
 * Declares three byte constants with the values 0, 1 and 2.
 */
package com.tf.calc.doc;

/**
 * Byte kind constants.
 */
public interface KindConstants {
    public static final byte byteZero = 0;

    public static final byte byteOne = 1;

    public static final byte byteTwo = 2;
}
