/*
 * Carries one paste option, whether listeners are told of the changes; it starts true, and
 * setNotifying replaces it for every later paste that reads isNotifying.
 */
package com.tf.cvcalc.doc.util;

/**
 * Options of a paste: whether the changes it makes are told to the book's listeners.
 */
public class PasteContext {
    private boolean notifying = true;

    /** Switches change notifications on or off for the pastes made with this context. */
    public void setNotifying(boolean notifying) {
        this.notifying = notifying;
    }

    /** Whether changes are told to the book's listeners; true until switched off. */
    public boolean isNotifying() {
        return notifying;
    }
}
