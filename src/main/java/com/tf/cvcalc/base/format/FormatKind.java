/*
 * Wraps one number format category code. The constants name the codes, and the two static tests
 * check a raw code without building an instance.
 */
package com.tf.cvcalc.base.format;

/**
 * A number format entry of the format table: the category of the number format.
 */
public class FormatKind {
    public static final int GENERAL = 0;
    public static final int NUMBER = 1;
    public static final int DATE = 3;
    public static final int TEXT = 8;
    public static final int CUSTOM = 9;

    private final int category;

    /**
     * Any int is accepted; FormatTable builds one instance for each code 0 through CUSTOM,
     * including codes that have no constant here.
     */
    public FormatKind(int category) {
        this.category = category;
    }

    public int getCategory() {
        return category;
    }

    public static boolean isTextCategory(int category) {
        return category == TEXT;
    }

    public static boolean isCustomCategory(int category) {
        return category == CUSTOM;
    }
}
