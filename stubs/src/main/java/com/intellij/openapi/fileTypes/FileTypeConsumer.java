// Stand-in for the IDE platform's FileTypeConsumer: takes a file type with its ';'-separated extensions.
package com.intellij.openapi.fileTypes;

public interface FileTypeConsumer {
  void consume(FileType fileType, String extensions);
}
