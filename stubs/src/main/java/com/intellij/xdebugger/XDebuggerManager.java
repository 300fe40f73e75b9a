// Stand-in for the IDE debugger's XDebuggerManager: one per project, holding its breakpoint manager and
// its running debug sessions.
package com.intellij.xdebugger;

import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class XDebuggerManager {
  private static final Map<Project, XDebuggerManager> managers = new WeakHashMap<>();
  private final XBreakpointManager breakpointManager;
  private final List<XDebugSession> sessions = new CopyOnWriteArrayList<>();

  private XDebuggerManager(Project project) {
    breakpointManager = new XBreakpointManager(project);
  }

  public static synchronized XDebuggerManager getInstance(Project project) {
    return managers.computeIfAbsent(project, XDebuggerManager::new);
  }

  public XBreakpointManager getBreakpointManager() {
    return breakpointManager;
  }

  public XDebugSession[] getDebugSessions() {
    return sessions.toArray(new XDebugSession[0]);
  }

  public <T extends XDebugProcess> List<T> getDebugProcesses(Class<T> processClass) {
    List<T> result = new ArrayList<>();
    for (XDebugSession session : sessions) {
      if (processClass.isInstance(session.getDebugProcess())) {
        result.add(processClass.cast(session.getDebugProcess()));
      }
    }
    return result;
  }

  /** Called by a session when it starts and when it stops. */
  public void sessionStarted(XDebugSession session) {
    sessions.add(session);
  }

  public void sessionStopped(XDebugSession session) {
    sessions.remove(session);
  }

  public XDebugSession getCurrentSession() {
    return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
  }

  /** Starts a session: the starter creates its process, then the session initializes it. */
  public XDebugSession startSession(com.intellij.execution.runners.ExecutionEnvironment environment, XDebugProcessStarter starter) {
    com.intellij.xdebugger.impl.XDebugSessionImpl session = new com.intellij.xdebugger.impl.XDebugSessionImpl(environment, this);
    session.init(starter.start(session));
    return session;
  }
}
