package com.tf.cvcalc.doc.chart;

public interface SeriesFormula {
    byte[] getBytes();

    void setBytes(byte[] bytes);

    void setLength(short length);
}
