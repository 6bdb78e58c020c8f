package com.tf.cvcalc.doc.chart;

/**
 * A chart that a sheet can register as one of its charts.
 */
public interface ChartModel {

}
