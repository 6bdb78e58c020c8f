/*
 * Declares a single refresh operation for implementers.
 */
package com.tf.calc.doc;

public interface Refreshable {
    public void refresh();
}
