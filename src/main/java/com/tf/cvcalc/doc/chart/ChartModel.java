package com.tf.cvcalc.doc.chart;

public interface ChartModel {

}
