package com.tf.calc.doc;

import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.FormulaParser;
import com.tf.cvcalc.doc.RangeSelection;

/**
 *  The base class of data fill.
 */
public abstract class FillTask {
    /** The book object. */
    protected CalcWorkbook book;

    /** The target sheet. */
    protected SheetDocument sheet;

    /** The data fill range of the target sheet. */
    protected CellRange request;

    /** The temporary values of the changing rows or columns. */
    protected int[] values;

    /** The start cell index of the filling range. */
    protected int startRow;

    /** The end cell index of the filling range. */
    protected int endRow;

    /** The fill value. */
    protected int fillValue;

    /** The index that maps to the first slot of the temporary values. */
    protected int baseIndex;

    /** The boundaries of data fill. */
    protected int[] bounds;

    /** The record that collects the changes made by the data fill. */
    protected FormulaParser changeRecord;

    /**
     * Creates a new instance of FillTask.
     *
     * @param book The book object.
     * @param request The data fill range of the target sheet.
     */
    public FillTask(CalcWorkbook book, CellRange request) {
        // The sheet is resolved once here from the request's sheet index and kept for the whole
        // run.
        this.book = book;
        this.sheet = (SheetDocument) book.getSheet(request.getSheetIndex());
        this.request = request;

        // Both boundaries start at -1 rather than the default 0, before any range is processed.
        this.bounds = new int[2];
        this.bounds[0] = -1;
        this.bounds[1] = -1;

        this.changeRecord = new FormulaParser();
    }

    /**
     * Performs the data fill.
     *
     * @throws Exception Throws if nothing was changed.
     */
    public void execute() throws Exception {
        // A whole-sheet request gets one pass and one commit; otherwise each range is processed
        // and committed in turn, so commit runs once per range.
        if (request.isAll()) {
            processAll();
            commit();
        } else {
            int length = request.getRangeCount();
            for (int idx = 0; idx < length; idx++) {
                processItem(request.getRange(idx));
                commit();
            }
        }

        // Changes reach the book only once, after every range is done. An empty record means
        // nothing changed, so nothing is applied and an exception is thrown.
        if (changeRecord.getRangeCount() != 0) {
            changeRecord.setSheetIndex(sheet.getSheetIndex());
            sheet.getWorkbook().applyChange(changeRecord);
        } else {
            throw new Exception();
        }
    }

    /**
     * Fill the all data range of the target sheet.
     */
    protected abstract void processAll();

    /**
     * Fill the specified range of the target sheet.
     *
     * @param range The range to fill.
     */
    protected abstract void processItem(RangeSelection range);

    /**
     * Commits the changes of the data fill range.
     */
    protected abstract void commit();

    /**
     * Fill the specified boundaries of the data fill range.
     *
     * @param begin The start index of the filling range.
     * @param end The end index of the filling range.
     */
    protected abstract void processRange(int begin, int end);

    /**
     * Fill the specified range.
     *
     * @param begin The start index of the filling range.
     * @param end The end index of the filling range.
     * @param value The value for the fill.
     */
    protected void fillRange(int begin, int end, int value) {
        // Begin and end are absolute and inclusive; baseIndex maps them to slots. With baseIndex
        // 10, filling 12..14 writes values[2..4].
        for (int idx = begin; idx <= end; idx++)
            values[idx - baseIndex] = value;
    }

    /**
     * Replace the value of the temporary values in the specified range.
     *
     * @param begin The start index of the range.
     * @param end The end index of the range.
     * @param newValue The value that replace the original value.
     * @param originalValue The original value.
     */
    protected void replaceValue(int begin, int end, int newValue, int originalValue) {
        // Only slots still holding originalValue are changed; other slots in the range keep their
        // value.
        for (int idx = begin; idx <= end; idx++) {
            if (values[idx - baseIndex] == originalValue) {
                values[idx - baseIndex] = newValue;
            }
        }
    }
}
