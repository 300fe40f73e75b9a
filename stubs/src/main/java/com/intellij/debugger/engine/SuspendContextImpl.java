// Stand-in for the IDE Java debugger's SuspendContextImpl: the event set that paused the JVM and its thread, whose frames
// the user sees as the position managers make them (a frame no position manager makes is left out).
package com.intellij.debugger.engine;

import com.intellij.debugger.PositionManager;
import com.intellij.debugger.jdi.StackFrameProxyImpl;
import com.intellij.debugger.jdi.ThreadReferenceProxyImpl;
import com.intellij.xdebugger.frame.XExecutionStack;
import com.intellij.xdebugger.frame.XStackFrame;
import com.intellij.xdebugger.frame.XSuspendContext;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.event.EventSet;

import java.util.ArrayList;
import java.util.List;

public class SuspendContextImpl extends XSuspendContext {
  private final DebugProcessImpl process;
  private final EventSet eventSet;
  private final ThreadReferenceProxyImpl thread;
  private List<XStackFrame> frames;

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

  @Override
  public XExecutionStack getActiveExecutionStack() {
    return new XExecutionStack(thread.getThreadReference().name()) {
      @Override
      public XStackFrame getTopFrame() {
        List<XStackFrame> frames = frames();
        return frames.isEmpty() ? null : frames.get(0);
      }

      @Override
      public void computeStackFrames(int firstFrameIndex, XStackFrameContainer container) {
        List<XStackFrame> frames = frames();
        // This stub hands over every frame from firstFrameIndex in one call on the caller's thread
        // and marks them as the last ones; the platform's execution stack computes frames on the
        // debugger manager thread instead.
        container.addStackFrames(frames.subList(Math.min(firstFrameIndex, frames.size()), frames.size()), true);
      }
    };
  }

  private synchronized List<XStackFrame> frames() {
    if (frames == null) {
      frames = new ArrayList<>();
      try {
        for (int i = 0; i < thread.getThreadReference().frameCount(); i++) {
          StackFrameProxyImpl frame = new StackFrameProxyImpl(thread, i);
          for (PositionManager positionManager : process.getPositionManagers()) {
            XStackFrame stackFrame = positionManager.createStackFrame(frame, process, frame.location());
            if (stackFrame != null) {
              frames.add(stackFrame);
              break;
            }
          }
        }
      }
      catch (IncompatibleThreadStateException e) {
        throw new IllegalStateException(e);
      }
    }
    return frames;
  }
}
