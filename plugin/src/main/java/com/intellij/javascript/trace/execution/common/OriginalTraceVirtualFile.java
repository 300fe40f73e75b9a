package com.intellij.javascript.trace.execution.common;

import com.intellij.javascript.trace.execution.context.StackFrameContext;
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

  /**
   * The first source-mapped original when asked for and there is one, else this file.
   */
  public TraceVirtualFile getFileToDisplay(StackFrameContext context, boolean useMapped) {
    return useMapped && myMappedFiles.length > 0 ? myMappedFiles[0] : this;
  }

  public MappedTraceVirtualFile[] getMappedFiles() {
    return myMappedFiles;
  }
}
