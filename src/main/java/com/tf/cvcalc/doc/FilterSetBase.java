/*
 * Base of a sheet's auto-filter. It keeps the filter range with its header row, a shown flag per
 * data row and a FilterColumn per column, and keeps their lengths in step when the range grows.
 * Having no drawing of its own, it reports button positions and repaint areas as property changes
 * on the document's book. The document must be set before setRange, updateButtons or repaintRange
 * are called, as each of them reads it.
 */
package com.tf.cvcalc.doc;

import java.util.Arrays;

/**
 * Base of the auto-filter of a sheet: the document, the range (header row first), one shown flag
 * per data row and one filter column per column of the range. With no window to draw into, it
 * tells the book's property-change listeners where the drop-down buttons sit and what to repaint.
 */
public class FilterSetBase implements FilterModel {
    /** Property fired with the header row whose drop-down buttons are to be updated. */
    public static final String BUTTONS = "filterButtons";
    /** Property fired with the range to repaint. */
    public static final String REPAINT = "filterRepaint";

    protected CalcDocument document;

    /**
     * Index 0 is the row just below the header; after expandColumns the length is the range's row
     * count minus one.
     */
    protected boolean[] rowFlags;

    protected FilterColumn[] filterColumns;

    private RangeSelection range;

    /** An empty filter: no data rows, no columns; the subclass sets the document and range. */
    public FilterSetBase() {
        rowFlags = new boolean[0];
        filterColumns = new FilterColumn[0];
    }

    /**
     * An empty filter of doc, which stands at sheetIndex in its book (the filter asks the
     * document for its index when it needs it); setRange gives it its range.
     */
    public FilterSetBase(CalcDocument doc, int sheetIndex) {
        this();
        document = doc;
    }

    public CalcDocument getDocument() {
        return document;
    }

    /** The flags of the data rows, first data row first; true means shown. */
    public boolean[] getRowFlags() {
        return rowFlags;
    }

    /** The filter columns, one per column of the range from its first column on. */
    public FilterColumn[] getColumns() {
        return filterColumns;
    }

    /** The filter range, header row first (the range last given to setRange). */
    public RangeSelection getRange() {
        return range;
    }

    /**
     * Sets the filter range. Each existing row below its header gets a valid row state (a new
     * one when it has none).
     */
    public void setRange(RangeSelection range) {
        this.range = range;
        // Starts below the header, which is no data row. Rows with no record yet are skipped, so
        // rows created later get no state here.
        for (int r = range.getFirstRow() + 1; r <= range.getLastRow(); r++) {
            RowRecord row = document.getRow(r);
            if (row == null) continue;
            // A row that already has a state has it marked valid again; a row without one gets a
            // fresh RowState.
            if (row.getState() == null)
                row.setState(new RowState());
            else
                row.getState().setValid(true);
        }
    }

    /** A copy of the filter range: the header row and the data rows below it. */
    public RangeSelection getBounds() {
        return (RangeSelection) range.clone();
    }

    /**
     * Tells the book's listeners (source this filter, property BUTTONS) that the drop-down
     * buttons sit on the header row of range; the filter's listening columns move onto it.
     */
    public void updateButtons(RangeSelection range) {
        // Only the first row of range, over all its columns: for A5:D20 the event carries A5:D5.
        RangeSelection header = new RangeSelection(range.getFirstRow(), range.getFirstColumn(),
                range.getFirstRow(), range.getLastColumn());
        document.getWorkbook().firePropertyChange(this, BUTTONS, null, header);
    }

    /** Tells the book's listeners (source this filter, property REPAINT) to repaint range. */
    public void repaintRange(RangeSelection range) {
        // A clone is sent, so a listener holding the value is not affected when the caller later
        // changes range.
        document.getWorkbook().firePropertyChange(this, REPAINT, null, range.clone());
    }

    /**
     * Grows rowFlags and the flags of every column to the data rows of range; the rows added at
     * the end are shown.
     */
    public void expandColumns(RangeSelection range) {
        // The header row carries no flag: rows 4..10 are 7 rows, which give 6 data rows.
        int length = range.getRowCount() - 1;
        for (int i = 0; i < filterColumns.length; i++) {
            // FilterColumn.resizeFlags can both grow and shrink.
            filterColumns[i].resizeFlags(length);
        }
        // Arrays.copyOf pads with false, so the added tail is set to true. The range must hold at
        // least as many data rows as rowFlags, because Arrays.fill rejects a start index past its
        // end.
        boolean[] flags = Arrays.copyOf(rowFlags, length);
        Arrays.fill(flags, rowFlags.length, length, true);
        rowFlags = flags;
    }
}
