/*
 * Stores a list node's index, the data it carries and its own position; the index is kept narrowed
 * to 16 bits.
 */
package com.tf.cvcalc.doc;

/**
 * A node of an index list: the index it stands for (kept as its value, which a subclass reads
 * back as its index), the data it carries and its own position in the list.
 */
public class IndexEntry {
    private short value;
    private final int data;
    private final int nodeIndex;

    public IndexEntry(int index, int data, int nodeIndex) {
        // The cast keeps the low 16 bits as a signed short: 70000 is stored as 4464 and 40000 as
        // -25536.
        this.value = (short) index;
        this.data = data;
        this.nodeIndex = nodeIndex;
    }

    public short getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = (short) value;
    }
}
