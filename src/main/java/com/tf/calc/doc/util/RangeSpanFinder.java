package com.tf.calc.doc.util;

import com.tf.calc.doc.CalcWorkbook;
import com.tf.calc.doc.FillTask;
import com.tf.calc.doc.ResourceStrings;
import com.tf.cvcalc.doc.CellRange;
import com.tf.cvcalc.doc.RangeSelection;
import com.tf.cvcalc.doc.RangeTask;

/**
 * This class finds a range span in the given range.
 */
public class RangeSpanFinder extends FillTask implements RangeTask {
    public RangeSpanFinder(CalcWorkbook book, CellRange range) {
    	super(book, range);
    }

    /**
     * Uses the whole used area of the sheet.
     */
    protected void processAll() {
        // Covers every column from 0 to the last used column, over all used rows.
        startRow  = sheet.getFirstRow();
        endRow    = sheet.getLastRow();
        baseIndex = 0;
        fillValue = sheet.getLastColumn();
    }

    /**
     * Uses the given selection, clipped to the last row and column of the sheet.
     */
    protected void processItem(RangeSelection selection) {
        int lastRow = sheet.getLastRow();
        int lastCol = sheet.getLastColumn();

        startRow = selection.getFirstRow();
        endRow   = selection.getLastRow();

        // Only the end row and last column are clipped to the sheet. The start row and first
        // column are used as given.
        if ( endRow > lastRow )
            endRow = lastRow;

        baseIndex = selection.getFirstColumn();
        fillValue = selection.getLastColumn();
        
        if (fillValue > lastCol) {
            fillValue = lastCol;
        }
    }
    
    /**
     * Executes this task.
     */
    public void execute() throws Exception {
    	try {
	    	super.execute();
    	} catch (Exception e) {
    		// The original exception is not chained, so the caller sees only the looked-up
    		// message.
    		throw new Exception(ResourceStrings.lookup("ID_MSG_NO_CELL_WERE_FOUND"));
    	}
    }

    /**
     * Splits the area into blocks, walking the rows from the bottom up.
     */
    protected void commit() {
        // One marker slot per column from baseIndex to fillValue. For example, baseIndex 2 and
        // fillValue 5 give 4 slots, and column c uses slot c - baseIndex.
        values = new int[fillValue - baseIndex + 1];
        
        fillRange(baseIndex, fillValue, endRow);

        int j = endRow;

        for (; j >= startRow ; ) {
            int i = baseIndex;
            
            for ( ; ; ) {
                processRange(j, i);

                // No block remains on this row from column i onward, so move one row up and start
                // again at baseIndex.
                if ( bounds[0] == -1 ) {
                    --j;

                    break;
                }

                int curBelowRow;

                // A one-column block grows upward over cells that hold values or are covered.
                if ( bounds[0] == bounds[1] ) {
                    curBelowRow = j - 1;

                    while (curBelowRow >= startRow) {
                    	if (!hasCellContent(curBelowRow, bounds[0]))
                    		break;
                    	
                    	--curBelowRow;
                    }
                } else {
                    curBelowRow = j - 1;
                				
                    while ( curBelowRow >= startRow ) {
                        if ( !allCellsInRange(curBelowRow, bounds[0], bounds[1]) )
                            break;

                        // Growth also stops at a row where the column just right of the block is
                        // covered and that column's marker is still at or above the row.
                        if ((bounds[1] != fillValue) &&
                            (values[bounds[1] + 1 - baseIndex] >= curBelowRow)) {
                            if (sheet.isCellCovered(curBelowRow,  bounds[1] + 1))
                                break;
                        }
                        
                        --curBelowRow;
                    }
                }

                fillRange(bounds[0], bounds[1], curBelowRow);

                // The block spans rows curBelowRow + 1 to j. For example, j = 10 with growth
                // stopping at 7 records rows 8 to 10.
                changeRecord.add(new RangeSelection(curBelowRow + 1, bounds[0], j, bounds[1]));
                // Continue on the same row, to the right of the block just recorded.
                i = bounds[1] + 1;
            }
        }
    }

    /**
     * Part of default implementation. Processing of the range.
     */
    protected void processRange(int row, int startCol) {
        // Both bounds at -1 means no block was found from startCol on.
        bounds[0] = bounds[1] = -1;

        // Find the first busy cell; free cells before it get the reduced Row No
        for (int j = startCol; j <= fillValue; ++j) {
        	// A column starts a block only if it has a value or is covered and its marker equals
        	// this row. Free columns with that marker drop to row - 1, so they are tested again on
        	// the row above.
        	if ((sheet.hasCellValue(row, j)|| sheet.isCellCovered(row, j)) && values[j - baseIndex] == row) {
        		bounds[0] = j;
        		break;
        	} else if (values[j - baseIndex] == row)
                values[j - baseIndex] = row - 1;
        }

        // No busy cell was found
        if (bounds[0] == -1) return;

        // Try to find end of block with Row No before reduce
        for (int k = bounds[0] + 1; k <= fillValue; ++k) {
            // The block ends before the first column that lacks content or carries a different
            // marker.
            if (((!sheet.hasCellValue(row, k)&& !sheet.isCellCovered(row, k)) || values[k - baseIndex] != row)) {
                bounds[1] = k - 1;

                break;
            }

            if (values[k - baseIndex] == row)
                values[k - baseIndex] = row - 1;
        }

        // If end of column block was not found - it is the last element
        if (bounds[1] == -1)
            bounds[1] = fillValue;
    }

    /**
     * Returns true if every cell of the row from startCol to lastCol has content.
     */
    protected boolean allCellsInRange(int row, int startCol, int lastCol) {
        // Covered cells count as content. If startCol > lastCol, the result is true.
        for (int i = startCol; i <= lastCol; ++i) {
            if (!sheet.hasCellValue(row, i)&& !sheet.isCellCovered(row, i))
                return false;
        }

        return true;
    }
    
    protected boolean hasCellContent(int row, int col) {
    	return sheet.hasCellValue(row, col)|| sheet.isCellCovered(row, col);
    }
}
