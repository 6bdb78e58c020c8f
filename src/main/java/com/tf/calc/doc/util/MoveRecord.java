/*
 * Compares the cell object at one sort position before and after the sort and, when a different
 * Cell arrived, gives it that position. The sheet comes from the sorter once, at construction.
 * Only one saved cell is held, so save and restore must be paired per position, save first.
 */
package com.tf.calc.doc.util;

import com.tf.calc.doc.Cell;
import com.tf.calc.doc.SheetDocument;
import com.tf.cvcalc.base.util.CellImpl;

/**
 * One position of a sort range. The sort moves copies of cells, which keep the row and column
 * they were copied from; save notes the cell at the position before the sort, and restore gives
 * the cell found there afterwards, when another one came in, the position's row and column.
 */
public class MoveRecord {
    private final SheetDocument sheet;
    private CellImpl saved;

    public MoveRecord(CellSorter sorter, Object unused) {
        this.sheet = CellSorter.getSheet(sorter);
    }

    public void save(int row, int col) {
        saved = sheet.getCellData(row, col);
    }

    public void restore(int row, int col) {
        CellImpl cell = sheet.getCellData(row, col);
        // Identity, not equality, tells an arriving copy from the cell that stayed; a cell that is
        // not a Cell is left as it is.
        if (cell != saved && cell instanceof Cell) {
            ((Cell) cell).setRow(row);
            ((Cell) cell).setColumn(col);
        }
    }
}
