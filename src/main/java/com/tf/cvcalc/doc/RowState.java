package com.tf.cvcalc.doc;

public class RowState {
    public void setValid(boolean valid) {
        throw new UnsupportedOperationException();
    }
}
