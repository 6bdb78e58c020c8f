/*
 * Wraps a sheet's column information table together with a separately set groups object, and hands
 * out the ColumnGroup entry of each column from that table. Cloning gives the copy its own table.
 */
package com.tf.cvcalc.doc;

/**
 * The column model of a sheet: the column information (widths, hidden state, outline levels)
 * and the column groups.
 */
public class ColumnModel implements Cloneable {
    private ColumnInfoTable infos;
    private Object groups;

    public ColumnModel(ColumnInfoTable infos) {
        this.infos = infos;
    }

    /** A copy with its own column information. */
    public Object clone() {
        try {
            ColumnModel m = (ColumnModel) super.clone();
            // Only the table is copied; super.clone leaves groups shared between the original and
            // the copy. The cast requires the table to be a ColumnInfoList, else a
            // ClassCastException is thrown.
            m.infos = (ColumnInfoTable) ((ColumnInfoList) infos).clone();
            return m;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public ColumnInfoTable getColumnInfos() {
        return infos;
    }

    public Object getGroups() {
        return groups;
    }

    public void setGroups(Object groups) {
        this.groups = groups;
    }

    /**
     * Reads through the table's getColumnInfo, not its getColumn.
     */
    public ColumnGroup getColumn(int col) {
        return infos.getColumnInfo(col);
    }
}
