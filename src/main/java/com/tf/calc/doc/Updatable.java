package com.tf.calc.doc;

/**
 * The interface to update a state.
 */
public interface Updatable {
    /**
     * Update the state.
     */
    public void update();
}
