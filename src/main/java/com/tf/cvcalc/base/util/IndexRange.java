/*
 * Holds an inclusive pair of indexes. getLength treats a start of -1, or an end below start, as
 * empty.
 */
package com.tf.cvcalc.base.util;

/**
 * An inclusive range of indexes start..end; a range whose start is -1 holds no index.
 */
public class IndexRange {
    protected int start;
    protected int end;

    public IndexRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public int getMin() {
        return Math.min(start, end);
    }

    public int getLength() {
        // Example: 3..5 gives 5 - 3 + 1 = 3, while -1..4 and 6..2 give 0.
        return start < 0 || end < start ? 0 : end - start + 1;
    }

    public boolean contains(IndexRange other) {
        // Only bounds are compared, so an empty other range still counts as contained when its
        // bounds fall inside.
        return other.start >= start && other.end <= end;
    }
}
