/*
 * Declares a comparable set of cell ranges that can be cloned, cleared and styled, can move or set
 * attributes between sheets, and exposes its ranges and dirty state.
 */
package com.tf.calc.doc;

import com.tf.cvcalc.doc.CellArea;
import com.tf.cvcalc.doc.RangeSelection;

/**
 * Interface to handle an attribute for multiple cell ranges.
 */
public interface RowSet extends Comparable {

    public Object clone();

    public void clearAll();

    public void applyStyle(int command, RangeSelection source, int count, boolean isRow);

    public void replaceAttr(int fromSheet, RangeSelection moved,
        int toSheet, RangeSelection target);

    public void setAttr(int sheetIndex, RangeSelection range);

    /**
     * Redeclares Comparable's compareTo, which takes an Object parameter.
     */
    public int compareTo(Object o);

    public int getCount();

    public CellArea[] getRanges();

    public void setRanges(CellArea[] ranges);

    public boolean isEmpty();

    public void setDirty(boolean v);
}
