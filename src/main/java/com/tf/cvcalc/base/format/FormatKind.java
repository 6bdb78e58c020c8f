package com.tf.cvcalc.base.format;

public class FormatKind {
    public int getCategory() {
        throw new UnsupportedOperationException();
    }

    public static boolean isTextCategory(int category) {
        throw new UnsupportedOperationException();
    }

    public static boolean isCustomCategory(int category) {
        throw new UnsupportedOperationException();
    }
}
