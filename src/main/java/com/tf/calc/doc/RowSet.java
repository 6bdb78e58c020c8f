package com.tf.calc.doc;

import com.tf.cvcalc.doc.CellArea;
import com.tf.cvcalc.doc.RangeSelection;

/**
 * Interface to handle an attribute for multiple cell ranges.
 */
public interface RowSet extends Comparable {

    /**
     * Clone is redeclared as public because Object.clone is protected, so callers can clone
     * through this interface.
     */
    public Object clone();

    public void clearAll();

    public void applyStyle(int index, RangeSelection oldRend, int size, boolean sameStyle);

    public void replaceAttr(int oldAttr, RangeSelection oldRend,
        int newAttr, RangeSelection newRend);

    public void setAttr(int attr, RangeSelection rend);

    /**
     * The raw Comparable type makes the argument an Object.
     */
    public int compareTo(Object o);

    public int getCount();

    public CellArea[] getRanges();

    public void setRanges(CellArea[] ranges);

    public boolean isEmpty();

    public void setDirty(boolean v);
}
