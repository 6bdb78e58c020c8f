/*
 * Checked exception that carries nothing but a message about the reference.
 */
package com.tf.calc.doc.exception;

/**
 * A reference that is not valid.
 */
public class ReferenceException extends Exception {
    public ReferenceException(String message) {
        super(message);
    }
}
