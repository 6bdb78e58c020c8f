package com.tf.cvcalc.doc;

public class RowGroupList {
    public RowGroupList() {
        throw new UnsupportedOperationException();
    }

    public void add(RowGroup group) {
        throw new UnsupportedOperationException();
    }

    public int count() {
        throw new UnsupportedOperationException();
    }

    public RowGroup get(int index) {
        throw new UnsupportedOperationException();
    }

    public RowGroup[] getGroups() {
        throw new UnsupportedOperationException();
    }
}
