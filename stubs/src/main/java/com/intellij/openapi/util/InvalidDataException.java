// Stand-in for the IDE platform's InvalidDataException.
package com.intellij.openapi.util;

public class InvalidDataException extends RuntimeException {
  public InvalidDataException(String message) {
    super(message);
  }
}
