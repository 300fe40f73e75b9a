// Stand-in for the IDE platform's FileTypeRegistry and its content detectors (extension point
// com.intellij.fileTypeDetector).
package com.intellij.openapi.fileTypes;

import com.intellij.openapi.util.io.ByteSequence;
import com.intellij.openapi.vfs.VirtualFile;

public abstract class FileTypeRegistry {
  public interface FileTypeDetector {
    FileType detect(VirtualFile file, ByteSequence firstBytes, CharSequence firstCharsIfText);
  }
}
