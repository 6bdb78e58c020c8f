/*
 * Unchecked exception for calc document failures, with constructors for a message, a cause, or
 * both, passed unchanged to RuntimeException.
 */
package com.tf.calc.doc.exception;

public class CalcRuntimeException extends RuntimeException {

  public CalcRuntimeException() {
    super();
  }

  public CalcRuntimeException(String msg, Throwable cause) {
    super(msg, cause);
  }

  public CalcRuntimeException(String msg) {
    super(msg);
  }

  public CalcRuntimeException(Throwable e) {
    super(e);
  }
}
