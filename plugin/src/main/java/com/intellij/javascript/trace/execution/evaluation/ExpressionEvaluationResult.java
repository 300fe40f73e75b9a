package com.intellij.javascript.trace.execution.evaluation;

import com.intellij.javascript.trace.execution.common.PropertyMetadata;

/**
 * The properties the traced program found, or that it runs no file matching the one asked about.
 */
public class ExpressionEvaluationResult {
  private final boolean myFileNotFound;
  private final PropertyMetadata[] myProperties;

  public ExpressionEvaluationResult(boolean fileNotFound, PropertyMetadata[] properties) {
    myFileNotFound = fileNotFound;
    myProperties = properties;
  }

  public boolean isFileNotFound() {
    return myFileNotFound;
  }

  public PropertyMetadata[] getProperties() {
    return myProperties;
  }
}
