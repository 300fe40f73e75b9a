// Stand-in for the IDE platform's ValueLookupManager.
package com.intellij.xdebugger.impl.evaluate.quick.common;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;

/** Whether values are looked up as the mouse moves over code. */
@Service(Service.Level.PROJECT)
public final class ValueLookupManager {
  private volatile boolean myListening;

  public static ValueLookupManager getInstance(Project project) {
    return project.getService(ValueLookupManager.class);
  }

  public void startListening() {
    myListening = true;
  }

  public boolean isListening() {
    return myListening;
  }
}
