package com.tf.cvcalc.base.util;

/**
 * A concrete cell object: cloneable, with a text form of its value.
 */
public class CellImpl extends BaseCell {
    /** The format (XF) index of the cell. */
    protected int xfIndex;

    public int getXfIndex() {
        return xfIndex;
    }

    public Object clone() {
        return super.clone();
    }

    public boolean isFormula() {
        return formula != null;
    }

    /** The text of a text cell, or the value written as text. */
    public String getText() {
        switch (getType()) {
            case 0: return "";
            case 1: return text;
            case 3: return getNumber() != 0 ? "TRUE" : "FALSE";
            case 4: return text != null ? text : "#ERROR";
            default:
                double d = getNumber();
                if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e15)
                    return Long.toString((long) d);
                return Double.toString(d);
        }
    }

    public boolean isEmpty() {
        return !isDefined();
    }
}
