package com.tf.cvcalc.doc.chart;

public interface SeriesValueInfo {
    void setValueCount(short count);

    void setCategoryCount(short count);
}
