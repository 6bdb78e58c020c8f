/*
 * Stores the four inclusive bounds of a rectangle of cells.
 */
package com.tf.cvcalc.doc;

/**
 * A rectangle of cells: first and last row and column, inclusive.
 */
public class CellArea {
    protected int firstRow;
    protected int firstCol;
    protected int lastRow;
    protected int lastCol;

    /**
     * The constructor checks nothing, so a first row or column above the last is kept as given;
     * callers must supply ordered bounds.
     */
    public CellArea(int firstRow, int firstCol, int lastRow, int lastCol) {
        this.firstRow = firstRow;
        this.firstCol = firstCol;
        this.lastRow = lastRow;
        this.lastCol = lastCol;
    }

    public int getFirstRow() {
        return firstRow;
    }

    public int getLastRow() {
        return lastRow;
    }

    public int getFirstColumn() {
        return firstCol;
    }

    public int getLastColumn() {
        return lastCol;
    }
}
