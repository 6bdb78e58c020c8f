/*
 * Keeps a sheet's merged ranges in insertion order and answers which one holds a cell by scanning
 * them. getRanges and addRanges let a whole set be saved as a snapshot and restored.
 */
package com.tf.cvcalc.doc;

import java.util.ArrayList;

/**
 * The merged ranges of a sheet.
 */
public class MergeModel {
    private final ArrayList<RangeSelection> ranges = new ArrayList<RangeSelection>();

    public void clear() {
        ranges.clear();
    }

    /** The merged ranges as an array. */
    public Object getRanges() {
        // A new array, but the ranges in it are the stored objects, so changing one of them
        // changes the model.
        return ranges.toArray(new RangeSelection[ranges.size()]);
    }

    /** Adds copies of the ranges of an array given by getRanges. */
    public void addRanges(Object ranges) {
        // Copies are added so the restored model and the snapshot do not share ranges. The ranges
        // already present are kept, so call clear first to replace them.
        for (RangeSelection r : (RangeSelection[]) ranges)
            addRange((RangeSelection) r.clone());
    }

    public int getRangeCount() {
        return ranges.size();
    }

    public RangeSelection getRange(int index) {
        return ranges.get(index);
    }

    public void addRange(RangeSelection range) {
        ranges.add(range);
    }

    /** The merged range holding row, col, or that single cell when it is not merged. */
    public RangeSelection getMergedRange(int row, int col) {
        RangeSelection r = getRegionAt(row, col);
        // Returns a new one-cell range on each call; it is not stored in the model.
        return r != null ? r : new RangeSelection(row, col, row, col);
    }

    /** The merged range holding row, col, or null. */
    public RangeSelection getRegionAt(int row, int col) {
        // A linear scan in insertion order; if ranges overlap, the one added first wins.
        for (RangeSelection r : ranges)
            if (r.containsCell(row, col)) return r;
        return null;
    }

    /** The index of the merged range equal to range, or -1. */
    public int indexOf(RangeSelection range) {
        // Uses RangeSelection.equals, so any range with the same bounds matches, not only the
        // stored object.
        return ranges.indexOf(range);
    }
}
