/*
 * Base of a format paste: for each target selection a subclass picks one source cell, whose xf
 * index is then written into every cell of the selection, optionally followed by a property-change
 * event. Helpers widen a selection over the merged ranges it touches and clip it to the document's
 * rows and to each row's used columns.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.Cell;
import com.tf.cvcalc.base.util.CellImpl;

import com.tf.calc.doc.SheetDocument;
import com.tf.cvcalc.base.util.IndexRange;
import com.tf.cvcalc.doc.util.PasteContext;

/**
 * Base of a format paste into a sheet document: each selection takes the format of one source
 * cell, which the subclass picks (prepareCellFormat) before the document changes.
 */
public abstract class PasterBase {
    /** The document pasted into. */
    protected CalcDocument document;

    /** The state of the formats met while the last selection was prepared; 0 when mixed. */
    protected int formatState;

    /** The formula cells of the document the paste takes its cells from. */
    protected SourceRanges sourceRanges;

    public PasterBase(SheetDocument doc) {
        // The SheetDocument is stored as the CalcDocument that all helpers use; SourceRanges is
        // built from the same document.
        document = doc;
        sourceRanges = new SourceRanges(doc);
    }

    /** The context is not kept: each paste is given its own. */
    public PasterBase(SheetDocument doc, PasteContext context) {
        this(doc);
    }

    /** The cell whose format is pasted over selection; a copy, not the document's cell. */
    protected abstract Cell prepareCellFormat(RangeSelection selection);

    /** One source cell per selection, in the order of the selections. */
    protected Cell[] prepareCellFormats(RangeSelection[] selections) {
        // Each entry matches the selection at the same index, so callers can pair them with
        // pasteCellFormat.
        Cell[] cells = new Cell[selections.length];
        for (int i = 0; i < selections.length; i++)
            cells[i] = prepareCellFormat(selections[i]);
        return cells;
    }

    /**
     * Pastes the format of cell over selection. When the context is notifying, the book's
     * listeners are then told: "cellFormat", with the selection (on this sheet) as new value.
     */
    protected void pasteCellFormat(RangeSelection selection, Cell cell, PasteContext context) {
        // The cells change before listeners hear of it, so listeners read the new formats.
        applyCellFormat(context, selection, cell);
        // The selection is cloned for the event, so later changes by the caller do not reach
        // listeners.
        if (context.isNotifying())
            document.getWorkbook().firePropertyChange(document, "cellFormat", null,
                    new CellRange(document.getSheetIndex(), (RangeSelection) selection.clone()));
    }

    /** Sets the format (xf index) of sourceCell on every cell of selection. */
    protected void applyCellFormat(PasteContext context, RangeSelection selection, Cell sourceCell) {
        // sourceCell must be a CellImpl; its xf index is narrowed to short for setCellFormat.
        short xf = (short) ((CellImpl) sourceCell).getXfIndex();
        SheetDocument doc = (SheetDocument) document;
        // Sets every cell of the rectangle, row by row; the selection is not widened over merged
        // ranges here.
        for (int row = selection.getFirstRow(); row <= selection.getLastRow(); row++)
            for (int col = selection.getFirstColumn(); col <= selection.getLastColumn(); col++)
                doc.setCellFormat(row, col, xf);
    }

    /** A copy of selection, widened until every merged range it meets lies wholly inside it. */
    protected RangeSelection getAdjustmentRange(RangeSelection selection) {
        RangeSelection adjusted = (RangeSelection) selection.clone();
        MergeModel merges = document.getMergeModel();
        boolean grown = true;
        // Repeats until a pass adds nothing, since widening for one merge can make the range meet
        // another: B2 with merges A1:B3 and A3:C4 grows first to A1:B3, then to A1:C4.
        while (grown) {
            grown = false;
            for (int i = 0; i < merges.getRangeCount(); i++) {
                RangeSelection m = merges.getRange(i);
                // A merge already inside the range, or apart from it, leaves the range unchanged.
                if (m.intersects(adjusted) && !adjusted.contains(m)) {
                    adjusted.setStartRow(Math.min(m.getFirstRow(), adjusted.getFirstRow()));
                    adjusted.setStartColumn(Math.min(m.getFirstColumn(), adjusted.getFirstColumn()));
                    adjusted.setEndRow(Math.max(m.getLastRow(), adjusted.getLastRow()));
                    adjusted.setEndColumn(Math.max(m.getLastColumn(), adjusted.getLastColumn()));
                    grown = true;
                }
            }
        }
        return adjusted;
    }

    /**
     * The rows of adjustment (which holds the selection) between the first and the last row of
     * the document; start and end -1 when they have none in common.
     */
    protected IndexRange getValidTargets(RangeSelection selection, RangeSelection adjustment) {
        SheetDocument doc = (SheetDocument) document;
        // Clips to the document's rows: adjustment rows 2..50 on a document whose rows run 10..30
        // give 10..30, while rows 40..50 give -1, -1.
        int first = Math.max(adjustment.getFirstRow(), doc.getFirstRow());
        int last = Math.min(adjustment.getLastRow(), doc.getLastRow());
        return first <= last ? new IndexRange(first, last) : new IndexRange(-1, -1);
    }

    /**
     * The columns of adjustment inside the used columns of row, or null when the row does not
     * exist or uses none of them.
     */
    protected IndexRange getValidColumns(int row, RangeSelection selection, RangeSelection adjustment) {
        RowRecord r = document.getRow(row);
        if (r == null) return null;
        // The row's own used columns bound the result; e.g. adjustment columns 0..10 and used
        // columns 3..5 give 3..5.
        IndexRange used = r.getColumnRange();
        int first = Math.max(adjustment.getFirstColumn(), used.getStart());
        int last = Math.min(adjustment.getLastColumn(), used.getEnd());
        return first <= last ? new IndexRange(first, last) : null;
    }
}
