// Stand-in for the IDE Java debugger's PositionManager: source positions to JVM classes and locations and back, and the frame
// the user sees for a JVM frame.
package com.intellij.debugger;

import com.intellij.debugger.engine.DebugProcessImpl;
import com.intellij.debugger.jdi.StackFrameProxyImpl;
import com.intellij.debugger.requests.ClassPrepareRequestor;
import com.intellij.xdebugger.frame.XStackFrame;
import com.sun.jdi.Location;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.request.ClassPrepareRequest;

import java.util.List;

public interface PositionManager {
  SourcePosition getSourcePosition(Location location);

  List<ReferenceType> getAllClasses(SourcePosition position);

  List<Location> locationsOfLine(ReferenceType type, SourcePosition position);

  List<ClassPrepareRequest> createPrepareRequests(ClassPrepareRequestor requestor, SourcePosition position);

  /** The frame shown for a frame of this manager's code, else null. */
  default XStackFrame createStackFrame(StackFrameProxyImpl frame, DebugProcessImpl debugProcess, Location location) {
    return null;
  }
}
