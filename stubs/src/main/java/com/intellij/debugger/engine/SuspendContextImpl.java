// Stand-in for the IDE Java debugger's SuspendContextImpl: the event set that paused the JVM and its thread.
package com.intellij.debugger.engine;

import com.intellij.debugger.jdi.StackFrameProxyImpl;
import com.intellij.debugger.jdi.ThreadReferenceProxyImpl;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.event.EventSet;

public class SuspendContextImpl {
  private final DebugProcessImpl process;
  private final EventSet eventSet;
  private final ThreadReferenceProxyImpl thread;

  public SuspendContextImpl(DebugProcessImpl process, EventSet eventSet, ThreadReference thread) {
    this.process = process;
    this.eventSet = eventSet;
    this.thread = new ThreadReferenceProxyImpl(thread);
  }

  public DebugProcessImpl getDebugProcess() {
    return process;
  }

  public EventSet getEventSet() {
    return eventSet;
  }

  public ThreadReferenceProxyImpl getThread() {
    return thread;
  }

  public StackFrameProxyImpl getFrameProxy() {
    return new StackFrameProxyImpl(thread, 0);
  }
}
