// Stand-in for the IDE Java debugger's LineBreakpoint: asks the process's position managers for the classes
// of its line, waits for them to be prepared, and puts JDI breakpoint requests at the line's locations.
package com.intellij.debugger.ui.breakpoints;

import com.intellij.debugger.PositionManager;
import com.intellij.debugger.SourcePosition;
import com.intellij.debugger.engine.DebugProcessImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.sun.jdi.Location;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.request.ClassPrepareRequest;

public class LineBreakpoint<P> extends Breakpoint<P> {
  protected LineBreakpoint(Project project, XBreakpoint<?> xBreakpoint) {
    super(project, xBreakpoint);
  }

  public static LineBreakpoint<?> create(Project project, XBreakpoint<?> xBreakpoint) {
    return new LineBreakpoint<>(project, xBreakpoint).init();
  }

  /** Null when the breakpoint has no position in a file. */
  public LineBreakpoint<P> init() {
    return getSourcePosition() == null ? null : this;
  }

  public SourcePosition getSourcePosition() {
    XSourcePosition position = myXBreakpoint.getSourcePosition();
    PsiFile file = position == null ? null : PsiManager.getInstance(myProject).findFile(position.getFile());
    return file == null ? null : SourcePosition.createFromLine(file, position.getLine());
  }

  @Override
  public void createRequest(DebugProcessImpl process) {
    SourcePosition position = getSourcePosition();
    if (position == null) {
      return;
    }
    for (PositionManager positionManager : process.getPositionManagers()) {
      for (ClassPrepareRequest request : positionManager.createPrepareRequests(this, position)) {
        request.enable();
      }
      for (ReferenceType type : positionManager.getAllClasses(position)) {
        processClassPrepare(process, type);
      }
    }
  }

  @Override
  public void processClassPrepare(DebugProcessImpl process, ReferenceType type) {
    SourcePosition position = getSourcePosition();
    // Every position manager's locations get a request, so two managers naming one location give
    // two requests; the IDE asks its compound position manager, which uses the first manager that
    // has data.
    for (PositionManager positionManager : process.getPositionManagers()) {
      for (Location location : positionManager.locationsOfLine(type, position)) {
        process.createBreakpointRequest(this, location);
      }
    }
  }
}
