// Stand-in for the IDE platform's ProcessHandler.
package com.intellij.execution.process;

import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Fires start, text and termination to its listeners. */
public abstract class ProcessHandler extends UserDataHolderBase {
  private final List<ProcessListener> myListeners = new CopyOnWriteArrayList<>();
  private volatile boolean myStartNotified;
  private volatile boolean myTerminated;

  public void addProcessListener(ProcessListener listener) {
    myListeners.add(listener);
  }

  public void removeProcessListener(ProcessListener listener) {
    myListeners.remove(listener);
  }

  public void startNotify() {
    if (myStartNotified) return;
    myStartNotified = true;
    for (ProcessListener listener : myListeners) {
      listener.startNotified(new ProcessEvent(this, null, 0));
    }
    onStartNotified();
  }

  protected void onStartNotified() {
  }

  public boolean isStartNotified() {
    return myStartNotified;
  }

  public void notifyTextAvailable(String text, Key outputType) {
    for (ProcessListener listener : myListeners) {
      listener.onTextAvailable(new ProcessEvent(this, text, 0), outputType);
    }
  }

  protected void notifyProcessTerminated(int exitCode) {
    if (myTerminated) return;
    myTerminated = true;
    for (ProcessListener listener : myListeners) {
      listener.processTerminated(new ProcessEvent(this, null, exitCode));
    }
  }

  public boolean isProcessTerminated() {
    return myTerminated;
  }

  /**
   * Subclasses implement this directly, while the platform's destroyProcess first fires
   * processWillTerminate and then calls destroyProcessImpl.
   */
  public abstract void destroyProcess();
}
