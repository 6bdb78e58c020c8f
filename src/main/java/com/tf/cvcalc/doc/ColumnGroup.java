package com.tf.cvcalc.doc;

import com.tf.cvcalc.base.util.IndexRange;

/**
 * Information on a span of columns: the width (format) index, hidden state and outline level.
 */
public class ColumnGroup implements Cloneable {
    int start;
    int end;
    private short formatIndex;
    private boolean hidden;
    private byte level;
    private boolean collapsed;

    public ColumnGroup(int start, int end, short formatIndex) {
        this.start = start;
        this.end = end;
        this.formatIndex = formatIndex;
    }

    /** A copy of this group for the columns start..end. */
    public ColumnGroup copy(int start, int end) {
        try {
            ColumnGroup g = (ColumnGroup) clone();
            g.start = start;
            g.end = end;
            return g;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    public short getFormatIndex() {
        return formatIndex;
    }

    public void setFormatIndex(short xf) {
        formatIndex = xf;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public IndexRange getRange() {
        return new IndexRange(start, end);
    }

    public byte getLevel() {
        return level;
    }

    public void setLevel(byte level) {
        this.level = level;
    }

    public boolean hasData() {
        throw new UnsupportedOperationException();
    }

    public boolean isCollapsed() {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
    }
}
