/*
 * Holds a row's outline level, collapsed flag and hidden flag, all zero or false until set, and
 * copies them field by field.
 */
package com.tf.cvcalc.doc;

/**
 * Outline information of a row: its level, whether its group is collapsed and whether the row
 * is hidden.
 */
public class RowOutline implements Cloneable {
    private byte level;
    private boolean collapsed;
    private boolean hidden;

    public byte getLevel() {
        return level;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * The new object owns its own fields, so RowRecord's copy constructor gets an outline it can
     * change without touching the source row.
     */
    public RowOutline copy() {
        RowOutline o = new RowOutline();
        o.level = level;
        o.collapsed = collapsed;
        o.hidden = hidden;
        return o;
    }
}
