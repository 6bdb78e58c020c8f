package com.tf.cvcalc.doc.util;

public class PasteContext {
    public void setNotifying(boolean notifying) {
        throw new UnsupportedOperationException();
    }
}
