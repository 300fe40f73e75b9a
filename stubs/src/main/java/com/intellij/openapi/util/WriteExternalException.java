// Stand-in for the IDE platform's WriteExternalException.
package com.intellij.openapi.util;

public class WriteExternalException extends RuntimeException {
  public WriteExternalException(String message) {
    super(message);
  }
}
