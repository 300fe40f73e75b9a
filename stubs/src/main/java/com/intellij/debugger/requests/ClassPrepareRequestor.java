// Stand-in for the IDE Java debugger's ClassPrepareRequestor: told when a requested class is prepared.
package com.intellij.debugger.requests;

import com.intellij.debugger.engine.DebugProcessImpl;
import com.sun.jdi.ReferenceType;

public interface ClassPrepareRequestor {
  void processClassPrepare(DebugProcessImpl process, ReferenceType type);
}
