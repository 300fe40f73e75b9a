/*
 * Lays out the debugger tab: after the standard content is registered, each RunnerContentProvider
 * extension adds its own content for this debug process.
 */
package com.intellij.javascript.debugger.impl;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.javascript.debugger.JavaScriptDebugProcess;
import com.intellij.xdebugger.ui.XDebugTabLayouter;
import com.jetbrains.javascript.debugger.RunnerContentProvider;

import java.util.concurrent.atomic.AtomicInteger;

import org.jetbrains.debugger.connection.VmConnection;

import org.jetbrains.annotations.NotNull;

public class JSDebugTabLayouter<C extends VmConnection<?>> extends XDebugTabLayouter {
  private final JavaScriptDebugProcess<C> myDebugProcess;

  public JSDebugTabLayouter(@NotNull JavaScriptDebugProcess<C> debugProcess) {
    myDebugProcess = debugProcess;
  }

  @Override
  public void registerAdditionalContent(@NotNull RunnerLayoutUi ui) {
    // The standard debugger content is registered before any provider adds its own.
    super.registerAdditionalContent(ui);

    // One counter is shared by every provider, so tab ids keep rising across providers instead of
    // each provider starting again at 1.
    AtomicInteger tabIdCounter = new AtomicInteger(1);
    // Providers run in the order the extension point returns them. With no extensions, only the
    // standard content appears.
    for (RunnerContentProvider provider : RunnerContentProvider.EP_NAME.getExtensions()) {
      provider.registerContent(ui, myDebugProcess, tabIdCounter);
    }
  }
}
