/*
 * Checked exception for Weex errors; toString puts "Weex Exception: " before the message, which
 * prints as null for the no-argument constructor.
 */
package com.galdanex.fanli.weex;

public class WeexException extends Exception {
  public WeexException() {
  }

  public WeexException(String message) {
    super(message);
  }

  public WeexException(String message, Throwable cause) {
    super(message, cause);
  }

  public WeexException(Throwable cause) {
    super(cause);
  }

  @Override
  public String toString() {
    return "Weex Exception: " + super.getMessage();
  }
  @Override
  public synchronized Throwable fillInStackTrace() {
    return null;
  }
}
