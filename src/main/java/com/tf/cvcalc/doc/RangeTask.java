package com.tf.cvcalc.doc;

/**
 * A task run over the ranges of a sheet selection (RangeSpanFinder).
 */
public interface RangeTask {

}
