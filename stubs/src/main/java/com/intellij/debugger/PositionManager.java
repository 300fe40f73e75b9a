// Stand-in for the IDE Java debugger's PositionManager: source positions to JVM classes and locations and back.
package com.intellij.debugger;

import com.intellij.debugger.requests.ClassPrepareRequestor;
import com.sun.jdi.Location;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.request.ClassPrepareRequest;

import java.util.List;

public interface PositionManager {
  SourcePosition getSourcePosition(Location location);

  List<ReferenceType> getAllClasses(SourcePosition position);

  List<Location> locationsOfLine(ReferenceType type, SourcePosition position);

  List<ClassPrepareRequest> createPrepareRequests(ClassPrepareRequestor requestor, SourcePosition position);
}
