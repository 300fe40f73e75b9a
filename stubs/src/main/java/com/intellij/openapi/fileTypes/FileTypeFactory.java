// Stand-in for the IDE platform's FileTypeFactory (extension point com.intellij.fileTypeFactory).
package com.intellij.openapi.fileTypes;

public abstract class FileTypeFactory {
  public abstract void createFileTypes(FileTypeConsumer consumer);
}
