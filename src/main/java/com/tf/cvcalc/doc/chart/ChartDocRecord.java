package com.tf.cvcalc.doc.chart;

/**
 * A record of a chart document.
 */
public abstract class ChartDocRecord {
}
