/*
 * Points a formula at an area of another sheet, keeping that sheet's index next to the area
 * bounds.
 */
package com.tf.cvcalc.doc;

/**
 * A reference of a formula into another sheet of the book.
 */
public class SheetAreaReference extends AreaReference {
    /**
     * A position among the book's sheets, as Workbook.getSheet takes it.
     */
    private final int sheetIndex;

    public SheetAreaReference(int sheetIndex, int firstRow, int firstCol, int lastRow, int lastCol) {
        super(firstRow, firstCol, lastRow, lastCol);
        this.sheetIndex = sheetIndex;
    }

    public int getSheetIndex() {
        return sheetIndex;
    }
}
