/*
 * Gives read access to a sheet's column span and to the ColumnGroup entry of each column.
 */
package com.tf.cvcalc.doc;

public interface ColumnInfoTable {
    int getFirstColumn();

    int getLastColumn();

    ColumnGroup getColumnInfo(int col);

    ColumnGroup getColumn(int col);
}
