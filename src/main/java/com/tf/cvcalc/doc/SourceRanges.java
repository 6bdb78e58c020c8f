package com.tf.cvcalc.doc;

public interface SourceRanges {
    Object get(int row, int col);
}
