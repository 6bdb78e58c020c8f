package com.tf.cvcalc.doc;

import com.tf.cvcalc.doc.chart.ChartDocRecord;
import com.tf.cvcalc.doc.chart.ChartModel;
import com.tf.cvcalc.doc.chart.ChartSeries;

public class ChartSeriesSet extends ChartDocRecord implements EmbeddedObject, ChartModel, Cloneable {
    protected DocModel model;

    protected DocModel parentModel;

    public ChartSeriesSet(DocModel model) {
        throw new UnsupportedOperationException();
    }

    public Object clone() {
        throw new UnsupportedOperationException();
    }

    public int getSeriesCount() {
        throw new UnsupportedOperationException();
    }

    public ChartSeries getSeries(int index) {
        throw new UnsupportedOperationException();
    }

    public Double[] getValues(int index) {
        throw new UnsupportedOperationException();
    }

    public int getSeriesIndex() {
        throw new UnsupportedOperationException();
    }

    public void setModel(DocModel model) {
        throw new UnsupportedOperationException();
    }

    public void setParentModel(DocModel model) {
        throw new UnsupportedOperationException();
    }
}
