// Stand-in for the IDE platform's RunContentDescriptor.
package com.intellij.execution.ui;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.process.ProcessHandler;

import javax.swing.JComponent;

/**
 * Unlike the platform's descriptor, this one is not Disposable and keeps only the result,
 * component and name.
 */
public class RunContentDescriptor {
  private final ExecutionResult myResult;
  private final JComponent myComponent;
  private final String myDisplayName;

  public RunContentDescriptor(ExecutionResult result, JComponent component, String displayName) {
    myResult = result;
    myComponent = component;
    myDisplayName = displayName;
  }

  public ExecutionConsole getExecutionConsole() {
    return myResult.getExecutionConsole();
  }

  public ProcessHandler getProcessHandler() {
    return myResult.getProcessHandler();
  }

  public JComponent getComponent() {
    return myComponent;
  }

  public String getDisplayName() {
    return myDisplayName;
  }
}
