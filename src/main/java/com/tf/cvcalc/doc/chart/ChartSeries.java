package com.tf.cvcalc.doc.chart;

public class ChartSeries {
    public com.tf.cvcalc.doc.chart.SeriesFormula getFirstFormula() {
        throw new UnsupportedOperationException();
    }

    public com.tf.cvcalc.doc.chart.SeriesFormula getSecondFormula() {
        throw new UnsupportedOperationException();
    }

    public com.tf.cvcalc.doc.chart.SeriesFormula getLabelFormula() {
        throw new UnsupportedOperationException();
    }

    public com.tf.cvcalc.doc.chart.SeriesFormula getThirdFormula() {
        throw new UnsupportedOperationException();
    }

    public com.tf.cvcalc.doc.chart.SeriesValueInfo getValueInfo() {
        throw new UnsupportedOperationException();
    }
}
