// Stand-in for the IDE platform's Project.
package com.intellij.openapi.project;

import com.intellij.openapi.components.ComponentManager;
import com.intellij.openapi.vfs.VirtualFile;

public interface Project extends ComponentManager {
  String getName();

  String getBasePath();

  VirtualFile getBaseDir();

  String getProjectFilePath();

  String getLocationHash();

  boolean isOpen();

  boolean isInitialized();

  boolean isDefault();

  /** True once the project is disposed. */
  default com.intellij.openapi.util.Condition<?> getDisposed() {
    return o -> isDisposed();
  }
}
