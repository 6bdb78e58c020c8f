/*
 * Holder for one queued cell copy. The cell and its outline level are fixed at construction;
 * position alone can change later, through setPosition, so the line it is at can be updated after
 * queuing.
 */
package com.tf.calc.doc.util;

import com.tf.cvcalc.base.util.CellImpl;

/**
 * A cell copy queued for a group move during a sort, with the outline level of its line and the
 * line it is at.
 */
public class SortItem {
    private final CellImpl cell;
    private final byte level;
    private int position;

    public SortItem(CellImpl cell, byte level, int position) {
        this.cell = cell;
        this.level = level;
        this.position = position;
    }

    public CellImpl getCell() {
        return cell;
    }

    public byte getLevel() {
        return level;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
