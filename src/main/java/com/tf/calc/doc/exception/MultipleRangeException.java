/*
 * Checked exception with no message or data; only its type tells callers what happened.
 */
package com.tf.calc.doc.exception;

public class MultipleRangeException extends Exception {
}
