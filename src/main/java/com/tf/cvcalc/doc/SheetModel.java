/*
 * Gives read and write access to a sheet's filter model.
 */
package com.tf.cvcalc.doc;

public interface SheetModel {
    FilterModel getFilter();

    void setFilter(FilterModel filter);
}
