// Stand-in for the IDE Java debugger's manager thread: runs debugger commands one after another on one thread.
package com.intellij.debugger.engine;

import com.intellij.debugger.engine.events.DebuggerCommandImpl;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DebuggerManagerThreadImpl {
  private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
    Thread thread = new Thread(runnable, "DebuggerManagerThread");
    thread.setDaemon(true);
    return thread;
  });

  public void schedule(DebuggerCommandImpl command) {
    executor.execute(command::run);
  }

  void close() {
    executor.shutdownNow();
  }
}
