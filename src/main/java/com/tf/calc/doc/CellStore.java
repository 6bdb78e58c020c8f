/*
 * A row record that keeps Cell elements by column index, writes numeric or string cells in place,
 * clears column spans and clones itself. Before an existing cell is overwritten or cleared,
 * detachCell removes it from the workbook's calc engine if it has a formula, so the engine does
 * not keep a stale cell. Clearing keeps elements that carry a format, nulls the rest, and then
 * calls refreshBounds.
 */
package com.tf.calc.doc;

import com.tf.cvcalc.base.util.Element;
import com.tf.cvcalc.base.util.IndexSpan;
import com.tf.cvcalc.doc.CellData;
import com.tf.cvcalc.doc.RowRecord;

/**
 * A row record that stores Cell objects.
 */
public class CellStore extends RowRecord {
    public CellStore(SheetDocument sheet, short defaultIndex, short offset, boolean compact) {
        super(sheet, defaultIndex, offset, compact);
    }

    protected CellStore(CellStore rhs) {
        super(rhs);
    }

    /**
     * An existing Cell at the column is detached and then reset in place; otherwise a new Cell
     * built on the sheet's workbook is stored. Detaching must come before set, because detachCell
     * checks the old formula.
     */
    public final void setCellRecord(int xfIndex, int rowIndex, int colIndex,
                                        byte[] rawFormula, long value, byte flag, short idIndex) {
        Element c = getElement(colIndex);
        if (c.isCell()) {
            detachCell((Cell) c);
            c.set(xfIndex, rowIndex, colIndex, rawFormula, value, flag, idIndex);
        } else {
            setElement(colIndex, new Cell(getSheet().getWorkbook(), xfIndex, rowIndex, colIndex, rawFormula, value, flag, idIndex));
        }
    }

    /**
     * Same flow as setCellRecord, but stores text instead of a numeric value.
     */
    public final void setStringCell(int xfIndex, int rowIndex, int colIndex,
                                        byte[] rawFormula, String text, byte flag, short idIndex) {
        Element c = getElement(colIndex);
        if (c.isCell()) {
            detachCell((Cell) c);
            c.set(xfIndex, rowIndex, colIndex, rawFormula, text, flag, idIndex);
        } else {
            setElement(colIndex, new Cell(getSheet().getWorkbook(), xfIndex, rowIndex, colIndex, rawFormula, text, flag, idIndex));
        }
    }

    /**
     * Clamps the span to the row's bounds: with bounds 2..10 and span 5..20, only columns 5..10
     * are visited.
     */
    protected final void clearRange(IndexSpan span) {
        int start = Math.max(bounds.getStart(), span.getStart());
        int end = Math.min(bounds.getEnd(), span.getEnd());
        for (int cellIndex = start; cellIndex <= end; cellIndex++) {
            Element c = getElement(cellIndex);
            if (c.isCell()) {
                detachCell((Cell) c);
            }
            // A formatted element stays in place so its format survives; only elements without a
            // format are removed.
            if (!c.hasFormat()) {
                setElement(cellIndex, null);
            }
        }
        refreshBounds();
    }

    protected final void clearExcept(IndexSpan span, IndexSpan except) {
        int start = Math.max(bounds.getStart(), span.getStart());
        int end = Math.min(bounds.getEnd(), span.getEnd());
        Element c;
        for (int cellIndex = start; cellIndex <= end; cellIndex++) {
            // A null except clears the whole clamped span; otherwise each column inside except is
            // skipped.
            if (except == null || !except.contains(cellIndex, cellIndex)) {
                c = getElement(cellIndex);
                if (c.isCell()) {
                    detachCell((Cell) c);
                }
                if (!c.hasFormat()) {
                    setElement(cellIndex, null);
                }
            }
        }
        refreshBounds();
    }

    /**
     * The copy constructor builds the row and copyTo fills in its elements.
     */
    public Object clone() {
        CellStore x = new CellStore(this);
        copyTo(x);
        return x;
    }

    /**
     * The cast assumes the source is a Cell; the copy is created on this row's workbook.
     */
    protected final CellData copyCell(Element source) {
        Cell copied = (Cell) source;
        return new Cell(getSheet().getWorkbook(), copied.getXfIndex(), copied.getRowIndex(), copied.getColIndex(), copied.getFormula(), copied.getValue(),
            copied.getFlag(), copied.getIdIndex());
    }

    /**
     * Only cells with a formula are removed from the calc engine.
     */
    protected final void detachCell(Cell c) {
        if (c.getFormula() != null) {
            ((CalcWorkbook) getSheet().getWorkbook()).getCalcEngine().removeCell(c);
        }
    }
}
