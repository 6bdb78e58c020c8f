/*
 * Unchecked exception that carries only a message string.
 */
package com.tf.calc.doc.exception;

public class CalcMessageException extends RuntimeException {

  public CalcMessageException(String message) {
    super(message);
  }
}
