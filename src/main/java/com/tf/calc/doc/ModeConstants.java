/*
 * Declares seven int constants with the values 0 through 6 for implementing or referring classes.
 */
package com.tf.calc.doc;

/**
 * Mode constants.
 */
public interface ModeConstants {
    public static final int modeZero = 0;

    public static final int modeOne = 1;

    public static final int modeTwo = 2;

    public static final int modeThree = 3;

    public static final int modeFour = 4;

    public static final int modeFive = 5;

    public static final int modeSix = 6;
}
