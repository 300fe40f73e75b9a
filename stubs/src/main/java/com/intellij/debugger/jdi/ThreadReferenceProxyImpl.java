// Stand-in for the IDE Java debugger's ThreadReferenceProxyImpl.
package com.intellij.debugger.jdi;

import com.sun.jdi.ThreadReference;

public class ThreadReferenceProxyImpl {
  private final ThreadReference thread;

  public ThreadReferenceProxyImpl(ThreadReference thread) {
    this.thread = thread;
  }

  public ThreadReference getThreadReference() {
    return thread;
  }
}
