package com.tf.cvcalc.doc;

public class SharedFormula implements Cloneable {
    public RangeSelection getRange() {
        throw new UnsupportedOperationException();
    }

    public byte[] getFormula() {
        throw new UnsupportedOperationException();
    }

    public Object clone() {
        throw new UnsupportedOperationException();
    }
}
