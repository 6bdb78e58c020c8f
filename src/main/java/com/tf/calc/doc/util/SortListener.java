package com.tf.calc.doc.util;

public interface SortListener {
    boolean isAscending();

    int getField();
}
