// Stand-in for the IDE's project: a real folder on disk whose content is the whole project.
package com.intellij.openapi.project.impl;

import com.intellij.openapi.components.impl.ComponentManagerImpl;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.nio.file.Path;

public final class ProjectImpl extends ComponentManagerImpl implements Project {
  private final Path basePath;
  private volatile boolean open = true;

  public ProjectImpl(Path basePath) {
    this.basePath = basePath.toAbsolutePath().normalize();
  }

  @Override
  protected boolean isProjectLevel() {
    return true;
  }

  @Override
  public String getName() {
    return basePath.getFileName() == null ? basePath.toString() : basePath.getFileName().toString();
  }

  @Override
  public String getBasePath() {
    return basePath.toString();
  }

  @Override
  public VirtualFile getBaseDir() {
    return LocalFileSystem.getInstance().findFileByNioFile(basePath);
  }

  @Override
  public String getProjectFilePath() {
    return basePath.resolve(".idea/misc.xml").toString();
  }

  @Override
  public String getLocationHash() {
    return getName() + Integer.toHexString(basePath.hashCode());
  }

  @Override
  public boolean isOpen() {
    return open && !isDisposed();
  }

  @Override
  public boolean isInitialized() {
    return isOpen();
  }

  @Override
  public boolean isDefault() {
    return false;
  }

  @Override
  public void dispose() {
    open = false;
    super.dispose();
  }

  @Override
  public String toString() {
    return "Project(" + basePath + ")";
  }
}
