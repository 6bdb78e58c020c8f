/*
 * An inclusive cell rectangle with setters for each bound, size and containment tests, parsing
 * from A1 text and printing back to it. Only parse keeps first at or below last, by sorting the
 * corners. equals and hashCode follow the four bounds, so a range works as a map key only while it
 * is not changed.
 */
package com.tf.cvcalc.doc;

import com.tf.calc.doc.formula.ExpressionParser;
import com.tf.cvcalc.base.util.IndexRange;

import java.util.regex.Matcher;

/**
 * A rectangular range of cells: first and last row and column, inclusive.
 */
public class RangeSelection extends CellArea implements Cloneable {
    /** The last row of a sheet. */
    public static final int MAX_ROW = 65535;
    /** The last column of a sheet. */
    public static final int MAX_COLUMN = 255;

    public RangeSelection() {
        // The default range is the single cell A1.
        super(0, 0, 0, 0);
    }

    public RangeSelection(int firstRow, int firstCol, int lastRow, int lastCol) {
        super(firstRow, firstCol, lastRow, lastCol);
    }

    public Object clone() {
        try {
            // A shallow copy; the four bounds are plain ints, so the copy changes independently.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    /**
     * Parses text such as "B2", "$B$2" or "A1:C3" into the buffer.
     * @throws NumberFormatException when the text is not a cell or area reference
     */
    public static void parse(RangeSelection buffer, char[] text, int offset, int length) {
        String s = new String(text, offset, length).trim();
        // Without a colon, substring(colon + 1) is the whole text, so both ends are the same cell.
        int colon = s.indexOf(':');
        Matcher first = ExpressionParser.CELL.matcher(colon < 0 ? s : s.substring(0, colon));
        Matcher last = ExpressionParser.CELL.matcher(s.substring(colon + 1));
        int[] a = first.matches() ? ExpressionParser.cell(first) : null;
        int[] b = last.matches() ? ExpressionParser.cell(last) : null;
        if (a == null || b == null) throw new NumberFormatException(s);
        // The corners are sorted, so "C3:A1" is stored as A1:C3.
        buffer.firstRow = Math.min(a[0], b[0]);
        buffer.lastRow = Math.max(a[0], b[0]);
        buffer.firstCol = Math.min(a[1], b[1]);
        buffer.lastCol = Math.max(a[1], b[1]);
    }

    public void setStartRow(int row) {
        firstRow = row;
    }

    public void setEndRow(int row) {
        lastRow = row;
    }

    public void setStartColumn(int col) {
        firstCol = col;
    }

    public void setEndColumn(int col) {
        lastCol = col;
    }

    /** setRow(0, row) sets the first row, any other which the last row. */
    public void setRow(int which, int row) {
        // Any value other than 0 selects the last row.
        if (which == 0) firstRow = row;
        else lastRow = row;
    }

    public int getRowCount() {
        return lastRow - firstRow + 1;
    }

    public int getColumnCount() {
        return lastCol - firstCol + 1;
    }

    public IndexRange getRowRange() {
        return new IndexRange(firstRow, lastRow);
    }

    public IndexRange getColumnRange() {
        return new IndexRange(firstCol, lastCol);
    }

    public boolean isEntireSheet() {
        // MAX_ROW and MAX_COLUMN are the last indexes, so the whole sheet is rows 0..65535 and
        // columns 0..255.
        return firstRow == 0 && firstCol == 0 && lastRow == MAX_ROW && lastCol == MAX_COLUMN;
    }

    public boolean containsCell(int row, int col) {
        return row >= firstRow && row <= lastRow && col >= firstCol && col <= lastCol;
    }

    public boolean containsRow(int row) {
        return row >= firstRow && row <= lastRow;
    }

    public boolean containsRows(int first, int last) {
        // Both bounds must lie inside: containsRows(2, 5) on rows 1..4 is false.
        return first >= firstRow && last <= lastRow;
    }

    public boolean containsColumns(int first, int last) {
        return first >= firstCol && last <= lastCol;
    }

    public boolean intersectsColumns(int first, int last) {
        // True on any overlap: columns 3..8 against a range of columns 0..3 share column 3.
        return first <= lastCol && last >= firstCol;
    }

    /** Whether the index lies inside the rows of this range (the span of a one-way group). */
    public boolean covers(int index) {
        return index >= firstRow && index <= lastRow;
    }

    public boolean intersects(RangeSelection other) {
        // Bounds are inclusive, so A1:B2 and B2:C3 intersect, sharing B2.
        return other.firstRow <= lastRow && other.lastRow >= firstRow
                && other.firstCol <= lastCol && other.lastCol >= firstCol;
    }

    public boolean contains(RangeSelection other) {
        return other.firstRow >= firstRow && other.lastRow <= lastRow
                && other.firstCol >= firstCol && other.lastCol <= lastCol;
    }

    public boolean startsAt(int row, int col) {
        return firstRow == row && firstCol == col;
    }

    public boolean equals(Object o) {
        if (!(o instanceof RangeSelection)) return false;
        RangeSelection r = (RangeSelection) o;
        return r.firstRow == firstRow && r.firstCol == firstCol && r.lastRow == lastRow && r.lastCol == lastCol;
    }

    public int hashCode() {
        return ((firstRow * 31 + firstCol) * 31 + lastRow) * 31 + lastCol;
    }

    /** The column letters of a column index: 0 is A, 26 is AA. */
    public static String columnName(int col) {
        StringBuilder b = new StringBuilder();
        // Bijective base 26: c runs one above the index, and each step takes a letter from (c - 1)
        // % 26 and moves on to (c - 1) / 26. Column 27 gives c = 28 and the letter B, then c = 1
        // and the letter A, so "AB".
        for (int c = col + 1; c > 0; c = (c - 1) / 26)
            b.insert(0, (char) ('A' + (c - 1) % 26));
        return b.toString();
    }

    /** "A1" for one cell, "A1:C3" for an area. */
    public String toString() {
        // Rows and columns are 0-based, so row 0, column 0 prints as A1.
        String first = columnName(firstCol) + (firstRow + 1);
        if (firstRow == lastRow && firstCol == lastCol) return first;
        return first + ":" + columnName(lastCol) + (lastRow + 1);
    }
}
