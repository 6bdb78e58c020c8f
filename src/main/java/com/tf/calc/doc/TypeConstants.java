/*
 * Declares four int type constants with the values 0 through 3 and three int kind constants with
 * the values 0 through 2.
 */
package com.tf.calc.doc;

/**
 * Type and kind constants.
 */
public interface TypeConstants {
    public static final int typeZero = 0;

    public static final int typeOne = 1;

    public static final int typeTwo = 2;

    public static final int typeThree = 3;

    /**
     * The kind values repeat numbers used by the type values, so a type and a kind cannot be told
     * apart by value alone.
     */
    public static final int kindZero = 0;

    public static final int kindOne = 1;

    public static final int kindTwo = 2;
}
