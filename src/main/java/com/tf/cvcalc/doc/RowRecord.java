/*
 * Keeps a row's elements in an array indexed by column, growing it as columns are set and holding
 * the used column span in bounds. setElement widens the span as elements arrive and rescans the
 * array through refreshBounds when an edge column is cleared. Reads through getElement and getCell
 * never return null: a missing element comes back as the shared EMPTY blank. Subclasses supply
 * clone and copyCell, which copyTo uses to give a target row its own cells while format-only
 * blanks go in as they are.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.CellImpl;
import com.tf.cvcalc.base.util.Cell;
import com.tf.cvcalc.base.util.Element;
import com.tf.cvcalc.base.util.IndexRange;
import com.tf.cvcalc.base.util.IndexSpan;

/**
 * A row of a sheet: its elements (cells, or formats of empty cells) by column, the used span,
 * its outline information and state.
 */
public abstract class RowRecord implements Cloneable {
    /** The element of a column that holds nothing. */
    static final Blank EMPTY = new Blank((short) 0);

    /** An element without content: it may carry a format index. */
    public static final class Blank extends CellImpl implements Element {
        /**
         * The format index is set only here, so a blank's format changes by storing a new Blank in
         * the row.
         */
        public Blank(short xfIndex) {
            this.xfIndex = xfIndex;
        }

        public boolean isCell() {
            return false;
        }

        /**
         * Index 0 counts as no format, so EMPTY and any Blank built with 0 report none.
         */
        public boolean hasFormat() {
            return xfIndex != 0;
        }

        /**
         * A blank has no cell content, so both set overloads throw instead of storing anything.
         */
        public void set(int xf, int row, int col, byte[] rawFormula, long value, byte flag, short idIndex) {
            throw new IllegalStateException("an empty element is not a cell");
        }

        public void set(int xf, int row, int col, byte[] rawFormula, String text, byte flag, short idIndex) {
            throw new IllegalStateException("an empty element is not a cell");
        }
    }

    /** The used columns; end below start when the row has no element. */
    protected IndexSpan bounds = new IndexSpan(0, -1);

    private final Sheet sheet;
    private final short defaultIndex;
    private final short offset;
    private final boolean compact;
    private Element[] elements = new Element[0];
    private RowOutline outline = new RowOutline();
    /**
     * Null until setState, because the copy constructor and the main constructor leave it unset.
     */
    private RowState state;

    public RowRecord(Sheet sheet, short defaultIndex, short offset, boolean compact) {
        this.sheet = sheet;
        this.defaultIndex = defaultIndex;
        this.offset = offset;
        this.compact = compact;
    }

    /** An empty row with the settings and outline of rhs. */
    protected RowRecord(RowRecord rhs) {
        // The new row starts with an empty element array and the span 0..-1 because those fields
        // are initialized fresh; only the settings and outline come from rhs.
        this(rhs.sheet, rhs.defaultIndex, rhs.offset, rhs.compact);
        // The outline is copied, so a later change to either row's outline leaves the other row's
        // outline unchanged.
        outline = rhs.outline.copy();
    }

    public abstract Object clone();

    /** A copy of the cell element source, for another row. */
    protected abstract CellData copyCell(Element source);

    public Sheet getSheet() {
        return sheet;
    }

    /** The element at column col; an empty element where there is none. */
    public Element getElement(int col) {
        // A negative column or one past the array reads as null, which is then turned into EMPTY.
        Element e = col >= 0 && col < elements.length ? elements[col] : null;
        return e == null ? EMPTY : e;
    }

    public void setElement(int col, Element element) {
        if (col >= elements.length) {
            // Clearing a column beyond the array needs no work: nothing is stored there and the
            // span cannot include it.
            if (element == null) return;
            // The array doubles, capped at MAX_COLUMN + 1 slots, but always reaches col + 1:
            // length 4 with col 5 gives max(6, 8) = 8, and length 0 with col 3 gives max(4, 0) =
            // 4.
            Element[] grown = new Element[Math.max(col + 1, Math.min(elements.length * 2, RangeSelection.MAX_COLUMN + 1))];
            System.arraycopy(elements, 0, grown, 0, elements.length);
            elements = grown;
        }
        elements[col] = element;
        if (element == null) {
            // Clearing the first or last used column needs a full rescan, since the next used
            // column is unknown; clearing an inner column leaves the span as it is.
            if (col == bounds.getStart() || col == bounds.getEnd()) refreshBounds();
        } else if (bounds.getEnd() < bounds.getStart()) {
            bounds.setStart(col);
            bounds.setEnd(col);
        } else {
            bounds.setStart(Math.min(col, bounds.getStart()));
            bounds.setEnd(Math.max(col, bounds.getEnd()));
        }
    }

    /** Recomputes the used span from the elements. */
    public void refreshBounds() {
        int first = -1, last = -1;
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] != null) {
                if (first < 0) first = i;
                last = i;
            }
        }
        // With no element found the span becomes 0..-1, the same empty marker the field starts
        // with.
        bounds.setStart(first < 0 ? 0 : first);
        bounds.setEnd(last);
    }

    /** Copies the elements into target; cells are copied, formats of empty cells shared. */
    public void copyTo(RowRecord target) {
        // Only the used span is walked; its end is -1 on an empty row, so nothing is copied.
        for (int col = bounds.getStart(); col <= bounds.getEnd(); col++) {
            Element e = col < elements.length ? elements[col] : null;
            // Cells go through the subclass's copyCell so the target holds its own cell objects;
            // blanks are stored as the same object.
            if (e != null)
                target.setElement(col, e.isCell() ? copyCell(e) : e);
        }
    }

    /** The cell at column col; an empty cell (with the format kept there) where there is none. */
    public Cell getCell(int col) {
        // getElement never returns null, so a column with no element yields the EMPTY blank, or
        // the Blank holding that column's format.
        return (Cell) getElement(col);
    }

    public ColumnSpan getCells() {
        return getColumnSpan();
    }

    public IndexRange getColumnRange() {
        // On a row with no elements this is the range 0..-1.
        return new IndexRange(bounds.getStart(), bounds.getEnd());
    }

    public ColumnSpan getColumnSpan() {
        // The flag turns true at the first column in the span that holds a cell, and the loop
        // stops there; span 2..5 with blanks at 2 and 3 and a cell at 4 stops after column 4.
        boolean data = false;
        for (int col = bounds.getStart(); col <= bounds.getEnd() && !data; col++)
            data = getElement(col).isCell();
        return new ColumnSpan(bounds.getStart(), bounds.getEnd(), data);
    }

    public RowOutline getOutlineInfo() {
        return outline;
    }

    /** The row's cached state, or null: an auto-filter over the row gives it one. */
    public RowState getState() {
        return state;
    }

    public void setState(RowState state) {
        this.state = state;
    }
}
