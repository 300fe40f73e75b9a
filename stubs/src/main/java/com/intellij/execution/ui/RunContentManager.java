// Stand-in for the IDE platform's RunContentManager.
package com.intellij.execution.ui;

import com.intellij.execution.Executor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The run tabs: the descriptors shown, the one in front. */
public class RunContentManager {
  /**
   * No tool window tab is shown; showing a descriptor only appends it and selects it, unlike the
   * platform.
   */
  private final List<RunContentDescriptor> myDescriptors = new CopyOnWriteArrayList<>();
  private volatile RunContentDescriptor mySelected;

  public void showRunContent(Executor executor, RunContentDescriptor descriptor) {
    myDescriptors.add(descriptor);
    mySelected = descriptor;
  }

  public void toFrontRunContent(Executor executor, RunContentDescriptor descriptor) {
    if (descriptor != null && myDescriptors.contains(descriptor)) mySelected = descriptor;
  }

  public void removeRunContent(RunContentDescriptor descriptor) {
    myDescriptors.remove(descriptor);
    if (mySelected == descriptor) mySelected = null;
  }

  public List<RunContentDescriptor> getAllDescriptors() {
    return myDescriptors;
  }

  public RunContentDescriptor getSelectedContent() {
    return mySelected;
  }
}
