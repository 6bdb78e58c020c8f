/*
 * What a sheet's document exposes: its book, sheet index, rows, merges, records, and the cell and
 * cell format at a position.
 */
package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.Cell;

import com.tf.cvcalc.base.format.CellFormat;

public interface CalcDocument {
    Workbook getWorkbook();

    int getSheetIndex();

    RowRecord getRow(int row);

    MergeModel getMergeModel();

    Object createRecord(int type, boolean a, boolean b);

    java.util.List getRecords();

    CellFormat getCellFormat(int row, int col);

    Cell getCell(int row, int col);
}
