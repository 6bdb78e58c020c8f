package com.tf.cvcalc.doc;

/**
 * An object shown by an EmbeddedShape: a chart (ChartSeriesSet) or a control (ControlObject).
 */
public interface EmbeddedObject {

}
