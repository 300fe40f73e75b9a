// Stand-in for the IDE's Java debug process: attaches through JDI to a JVM that listens for JDWP on a socket,
// builds the registered position managers and breakpoint handlers (which get the project's breakpoints), reads the JVM's events on its own thread
// (class prepares go to their requestors, breakpoints pause it) and runs commands on a manager thread.
package com.intellij.debugger.engine;

import com.intellij.debugger.DebuggerManagerEx;
import com.intellij.debugger.PositionManager;
import com.intellij.debugger.PositionManagerFactory;
import com.intellij.debugger.engine.evaluation.EvaluationContext;
import com.intellij.debugger.impl.DebuggerContextImpl;
import com.intellij.debugger.impl.DebuggerSession;
import com.intellij.debugger.requests.ClassPrepareRequestor;
import com.intellij.debugger.ui.breakpoints.Breakpoint;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;
import com.intellij.xdebugger.XDebuggerManager;
import com.intellij.xdebugger.breakpoints.XBreakpoint;
import com.intellij.xdebugger.breakpoints.XBreakpointListener;
import com.intellij.xdebugger.breakpoints.XBreakpointManager;
import com.intellij.xdebugger.breakpoints.XBreakpointType;
import com.sun.jdi.*;
import com.sun.jdi.connect.AttachingConnector;
import com.sun.jdi.connect.Connector;
import com.sun.jdi.event.*;
import com.sun.jdi.request.BreakpointRequest;
import com.sun.jdi.request.ClassPrepareRequest;
import com.sun.jdi.request.EventRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DebugProcessImpl extends UserDataHolderBase {
  private final Project project;
  private final DebuggerSession session = new DebuggerSession();
  private final DebuggerManagerThreadImpl managerThread = new DebuggerManagerThreadImpl();
  private final List<PositionManager> positionManagers = new ArrayList<>();
  private final Disposable listenersDisposable = Disposer.newDisposable("DebugProcessImpl");
  private final Map<EventRequest, ClassPrepareRequestor> requestors = new ConcurrentHashMap<>();
  private final List<DebugProcessListener> listeners = new CopyOnWriteArrayList<>();
  private volatile DebuggerContextImpl debuggerContext = new DebuggerContextImpl(this, null);
  private VirtualMachine vm;

  public DebugProcessImpl(Project project) {
    this.project = project;
  }

  public Project getProject() {
    return project;
  }

  public DebuggerSession getSession() {
    return session;
  }

  public DebuggerManagerThreadImpl getManagerThread() {
    return managerThread;
  }

  public DebuggerContextImpl getDebuggerContext() {
    return debuggerContext;
  }

  public VirtualMachine getVirtualMachine() {
    return vm;
  }

  public List<PositionManager> getPositionManagers() {
    return positionManagers;
  }

  public void addDebugProcessListener(DebugProcessListener listener) {
    listeners.add(listener);
  }

  /** Attaches to host:port, makes the handlers and the project's Java breakpoints' requests, then reads events. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public void attach(String host, int port) throws Exception {
    AttachingConnector connector = Bootstrap.virtualMachineManager().attachingConnectors().stream()
      .filter(c -> c.name().equals("com.sun.jdi.SocketAttach")).findFirst().orElseThrow();
    Map<String, Connector.Argument> arguments = connector.defaultArguments();
    arguments.get("hostname").setValue(host);
    arguments.get("port").setValue(Integer.toString(port));
    vm = connector.attach(arguments);
    for (PositionManagerFactory factory : PositionManagerFactory.EP_NAME.getExtensionList()) {
      PositionManager positionManager = factory.createPositionManager(this);
      if (positionManager != null) {
        positionManagers.add(positionManager);
      }
    }
    XBreakpointManager xBreakpointManager = XDebuggerManager.getInstance(project).getBreakpointManager();
    for (JavaBreakpointHandlerFactory factory : JavaBreakpointHandlerFactory.EP_NAME.getExtensionList()) {
      JavaBreakpointHandler handler = factory.createHandler(this);
      // the handler gets the breakpoints of its type that are set now and those set later
      XBreakpointType type = XBreakpointType.EXTENSION_POINT_NAME.findExtension(handler.getBreakpointTypeClass());
      if (type != null) {
        for (Object breakpoint : xBreakpointManager.getBreakpoints(type)) {
          handler.registerBreakpoint((XBreakpoint<?>)breakpoint);
        }
        xBreakpointManager.addBreakpointListener(type, new XBreakpointListener() {
          @Override
          public void breakpointAdded(XBreakpoint breakpoint) {
            handler.registerBreakpoint(breakpoint);
          }
        }, listenersDisposable);
      }
    }
    for (Breakpoint<?> breakpoint : DebuggerManagerEx.getInstanceEx(project).getBreakpointManager().getBreakpoints()) {
      breakpoint.createRequest(this);
    }
    Thread reader = new Thread(this::readEvents, "JDI events");
    reader.setDaemon(true);
    reader.start();
  }

  public ClassPrepareRequest createClassPrepareRequest(ClassPrepareRequestor requestor, String pattern) {
    ClassPrepareRequest request = vm.eventRequestManager().createClassPrepareRequest();
    request.addClassFilter(pattern);
    request.setSuspendPolicy(EventRequest.SUSPEND_EVENT_THREAD);
    requestors.put(request, requestor);
    return request;
  }

  public void createBreakpointRequest(Breakpoint<?> breakpoint, Location location) {
    BreakpointRequest request = vm.eventRequestManager().createBreakpointRequest(location);
    // All threads are always suspended; the platform takes the suspend policy from the
    // breakpoint's settings.
    request.setSuspendPolicy(EventRequest.SUSPEND_ALL);
    request.putProperty(Breakpoint.class, breakpoint);
    request.enable();
  }

  public void resume() {
    SuspendContextImpl context = debuggerContext.getSuspendContext();
    debuggerContext = new DebuggerContextImpl(this, null);
    if (context == null) {
      vm.resume();
    }
    else {
      context.getEventSet().resume();
    }
  }

  public Value invokeMethod(EvaluationContext context, ClassType type, Method method, List<? extends Value> arguments, boolean internalEvaluate)
    throws Exception {
    // internalEvaluate is ignored, and the call always runs single-threaded, so other threads stay
    // paused; the platform picks the invoke options from the suspend context and the debugger
    // settings.
    return type.invokeMethod(context.getSuspendContext().getThread().getThreadReference(), method, arguments, ObjectReference.INVOKE_SINGLE_THREADED);
  }

  public void stop() {
    Disposer.dispose(listenersDisposable);
    managerThread.close();
    try {
      vm.dispose();
    }
    catch (VMDisconnectedException ignored) {
      // the program has already ended
    }
  }

  private void readEvents() {
    try {
      while (true) {
        EventSet events = vm.eventQueue().remove();
        ThreadReference pausedThread = null;
        for (Event event : events) {
          if (event instanceof ClassPrepareEvent) {
            ClassPrepareRequestor requestor = requestors.get(event.request());
            if (requestor != null) {
              // The requestor runs on the reader thread; the platform hands each event set to the
              // manager thread and processes it there.
              requestor.processClassPrepare(this, ((ClassPrepareEvent)event).referenceType());
            }
          }
          else if (event instanceof BreakpointEvent) {
            // Every breakpoint hit pauses the program, and no condition is checked; the platform
            // asks the breakpoint stored on the request, which may resume instead.
            pausedThread = ((BreakpointEvent)event).thread();
          }
          else if (event instanceof VMDisconnectEvent) {
            // Listeners hear nothing of the end here; the platform calls their processDetached.
            return;
          }
        }
        if (pausedThread == null) {
          events.resume();
        }
        else {
          SuspendContextImpl context = new SuspendContextImpl(this, events, pausedThread);
          debuggerContext = new DebuggerContextImpl(this, context);
          for (DebugProcessListener listener : listeners) {
            listener.paused(context);
          }
        }
      }
    }
    catch (InterruptedException | VMDisconnectedException ignored) {
    }
  }
}
