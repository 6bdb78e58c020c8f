package com.tf.calc.doc.util;

import com.tf.cvcalc.base.util.CellImpl;

import com.tf.cvcalc.base.util.CellImpl;

public class SortItem {
    public SortItem(CellImpl cell, byte level, int position) {
        throw new UnsupportedOperationException();
    }

    public CellImpl getCell() {
        throw new UnsupportedOperationException();
    }

    public byte getLevel() {
        throw new UnsupportedOperationException();
    }

    public int getPosition() {
        throw new UnsupportedOperationException();
    }

    public void setPosition(int position) {
        throw new UnsupportedOperationException();
    }
}
