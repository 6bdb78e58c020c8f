/*
 * Ties a shape id to a cell position and an anchor type.
 */
package com.tf.cvcalc.doc;

/**
 * The anchor of a shape to a cell: the shape id (its low 10 bits), the cell and the anchor type.
 */
public class CellEntry {
    /** The key of the shape property that holds the shape's entry. */
    public static Object PROPERTY_KEY = "cellEntry";

    final short id;
    /**
     * row and col are package-visible so that CellStore.moveEntry can re-anchor an entry; id and
     * type stay fixed once built.
     */
    int row;
    int col;
    private final int type;

    public CellEntry(short id, int row, int col, int type) {
        this.id = id;
        this.row = row;
        this.col = col;
        this.type = type;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return col;
    }

    public int getType() {
        return type;
    }
}
