/*
 * Checked exception that carries only its message, which callers read as the refusal code.
 */
package com.tf.calc.doc.exception;

/**
 * A sort was refused; the message is the code: "NO_LIST", "INVALID_MERGED_CELL" or
 * "MULTIPLE_SELECTION".
 */
public class SortException extends Exception {
    public SortException(String message) {
        super(message);
    }
}
