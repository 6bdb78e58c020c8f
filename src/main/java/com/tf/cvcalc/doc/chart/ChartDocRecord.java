package com.tf.cvcalc.doc.chart;

/**
 * A record of a chart document; createCopy gives a new record of the same kind for a copy to fill.
 */
public abstract class ChartDocRecord {
    /** A new record of the same kind as this one, not yet holding this one's content. */
    protected abstract ChartDocRecord createCopy();
}
