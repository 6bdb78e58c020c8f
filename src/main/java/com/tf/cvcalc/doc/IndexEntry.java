package com.tf.cvcalc.doc;

public class IndexEntry {
    public IndexEntry(int index, int value, int nodeIndex) {
        throw new UnsupportedOperationException();
    }

    public short getValue() {
        throw new UnsupportedOperationException();
    }

    public void setValue(int value) {
        throw new UnsupportedOperationException();
    }
}
