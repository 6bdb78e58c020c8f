package com.tf.cvcalc.doc.util;

public class SortCollator {
    public void setCaseSensitive(boolean sensitive) {
        throw new UnsupportedOperationException();
    }

    public int compare(Object a, Object b) {
        throw new UnsupportedOperationException();
    }
}
