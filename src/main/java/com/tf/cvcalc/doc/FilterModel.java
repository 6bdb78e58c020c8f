/*
 * A sheet filter seen only through its range.
 */
package com.tf.cvcalc.doc;

/**
 * A filter of a sheet over a range.
 */
public interface FilterModel {
    RangeSelection getRange();
}
