/*
 * Carries one validity flag for a row's cached filter state, valid from creation until
 * setValid(false).
 */
package com.tf.cvcalc.doc;

/**
 * Cached state of a row under an auto-filter: valid while the filter that gave it covers the row.
 */
public class RowState {
    private boolean valid = true;

    /** Marks the cached state (in)valid. */
    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean isValid() {
        return valid;
    }
}
