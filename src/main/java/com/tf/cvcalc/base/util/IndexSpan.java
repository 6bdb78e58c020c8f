package com.tf.cvcalc.base.util;

/**
 * An inclusive, changeable span start..end; end below start means empty.
 */
public class IndexSpan {
    private int start;
    private int end;

    public IndexSpan(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public boolean contains(int start, int end) {
        return start >= this.start && end <= this.end;
    }
}
