package com.intellij.javascript.trace.execution.common;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

/**
 * A traced file as the traced program ran it, with the original sources mapped to it.
 */
public class OriginalTraceVirtualFile extends TraceVirtualFile {
  private final MappedTraceVirtualFile[] myMappedFiles;

  public OriginalTraceVirtualFile(String remoteUrl, String source, @Nullable VirtualFile localFile, MappedTraceVirtualFile[] mappedFiles,
                                  String streamId) {
    super(remoteUrl, source, localFile, streamId);
    myMappedFiles = mappedFiles;
  }

  public MappedTraceVirtualFile[] getMappedFiles() {
    return myMappedFiles;
  }
}
