package com.tf.cvcalc.doc.chart;

public class ChartDocRecord {

}
