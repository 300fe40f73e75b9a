// Stand-in for the IDE platform's XDebugTabLayouter: adds tabs to a debug session's window.
package com.intellij.xdebugger.ui;

import com.intellij.execution.ui.RunnerLayoutUi;

public class XDebugTabLayouter {
  public void registerAdditionalContent(RunnerLayoutUi ui) {
  }
}
