/*
 * Callback given a loaded traced file, the call it was requested for, and the mapped-source flag.
 */
package com.intellij.javascript.trace.execution.common;

public interface FileLoadedHandler {
  void fileLoaded(OriginalTraceVirtualFile file, RuntimeFunctionScope functionScope, boolean useMappedSourceIfAvailable);
}
