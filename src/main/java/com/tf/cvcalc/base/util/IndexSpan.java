/*
 * Makes IndexRange's bounds settable so a span can grow or shrink in place.
 */
package com.tf.cvcalc.base.util;

/**
 * An inclusive, changeable span start..end; end below start means empty.
 */
public class IndexSpan extends IndexRange {
    public IndexSpan(int start, int end) {
        super(start, end);
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    /**
     * Tests the bounds given as ints, against this span inclusive at both ends.
     */
    public boolean contains(int start, int end) {
        return start >= this.start && end <= this.end;
    }
}
