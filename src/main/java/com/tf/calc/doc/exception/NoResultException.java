/*
 * Checked exception with no message or data; callers tell it apart by type alone.
 */
package com.tf.calc.doc.exception;

public class NoResultException extends Exception {
}
