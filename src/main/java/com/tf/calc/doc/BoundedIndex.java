package com.tf.calc.doc;

import com.tf.cvcalc.doc.IndexEntry;

/**
 * An index node that matches a single index value.
 */
public class BoundedIndex extends IndexEntry {
    /**
     * Creates a new instance of BoundedIndex.
     * @param index The index value for this node.
     * @param value The value of this node.
     * @param nodeIndex The index of this node in the index list.
     */
    public BoundedIndex(int index, int value, int nodeIndex) {
        super(index, value, nodeIndex);
    }

    /**
     * Gets the index value.
     * @return Index value.
     */
    public short getIndex() {
        // The index is stored as the node's value, so getIndex and getValue read the same field.
        return getValue();
    }

    /**
     * Resets the index value.
     * @param value Index value.
     */
    public void setIndex(int value) {
        setValue(value);
    }

    /**
     * Checks if this node matches the specified index.
     *
     * @param index The index value to cover.
     * @param ref The workbook; not used.
     * @return <code>true</code> if the node matches, otherwise <code>false</code>.
     */
    public boolean matches(int index, CalcWorkbook ref) {
        // Only exact equality with the stored index matches, and the workbook argument is ignored.
        return index == getIndex();
    }
}
