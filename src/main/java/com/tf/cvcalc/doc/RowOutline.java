package com.tf.cvcalc.doc;

/**
 * Outline information of a row: its level and whether its group is collapsed.
 */
public class RowOutline implements Cloneable {
    private byte level;
    private boolean collapsed;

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

    public RowOutline copy() {
        RowOutline o = new RowOutline();
        o.level = level;
        o.collapsed = collapsed;
        return o;
    }
}
