/*
 * Holds a series' value and category counts as shorts.
 */
package com.tf.cvcalc.doc.chart;

/**
 * The number of values and of categories of a chart series.
 */
public class SeriesValueInfo {
    /**
     * Both counts start at 0 until set.
     */
    private short valueCount;
    private short categoryCount;

    public short getValueCount() {
        return valueCount;
    }

    public void setValueCount(short count) {
        valueCount = count;
    }

    public short getCategoryCount() {
        return categoryCount;
    }

    public void setCategoryCount(short count) {
        categoryCount = count;
    }
}
