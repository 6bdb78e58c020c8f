/*
 * Collects outline groups in insertion order and hands them out by index or as an array sized to
 * the count.
 */
package com.tf.cvcalc.doc;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of outline groups, in the order they were added.
 */
public class RowGroupList {
    private final List<RowGroup> groups = new ArrayList<RowGroup>();

    public void add(RowGroup group) {
        groups.add(group);
    }

    public int count() {
        return groups.size();
    }

    public RowGroup get(int index) {
        return groups.get(index);
    }

    /** The groups as an array of exactly count() entries. */
    public RowGroup[] getGroups() {
        // The array is sized to the list, so the returned array has no trailing null slots.
        return groups.toArray(new RowGroup[groups.size()]);
    }
}
