/*
 * An unchecked exception whose constructors pass an optional message and cause straight to
 * RuntimeException.
 */
package com.bea.netuix.state;

public class ReadPastEndException extends RuntimeException {
  public ReadPastEndException() {
    super();
  }

  public ReadPastEndException(String message) {
    super(message);
  }

  public ReadPastEndException(Throwable cause) {
    super(cause);
  }

  public ReadPastEndException(String message, Throwable cause) {
    super(message, cause);
  }
}
