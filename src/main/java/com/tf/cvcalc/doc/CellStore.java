/*
 * Keeps the shape anchors of a sheet in a list and finds them by shape id or by cell with linear
 * scans. It does not prevent duplicates, so the first match wins.
 */
package com.tf.cvcalc.doc;

import com.tf.drawing.DrawingShape;

import java.util.ArrayList;

/**
 * The entries that anchor shapes of a sheet to cells.
 */
public class CellStore {
    private final ArrayList<CellEntry> entries = new ArrayList<CellEntry>();

    /** The entry of the shape (matched on the low 10 bits of its id), or null. */
    public CellEntry getEntry(DrawingShape shape) {
        // Only the low 10 bits of the shape id are compared. Example: ids 5 and 1029 both map to 5
        // and so reach the same entry.
        short id = (short) (shape.getShapeId() & 0x3FF);
        for (CellEntry e : entries)
            if (e.id == id) return e;
        return null;
    }

    /** The entry anchored at row, col, or null. */
    public CellEntry getEntry(int row, int col) {
        for (CellEntry e : entries)
            if (e.row == row && e.col == col) return e;
        return null;
    }

    public void addEntry(CellEntry entry) {
        entries.add(entry);
    }

    /** Anchors the entry at column col, row row. */
    public void moveEntry(CellEntry entry, int col, int row) {
        // Note the argument order, column before row; the entry object is changed in place, so
        // every holder of it sees the new cell.
        entry.col = col;
        entry.row = row;
    }
}
