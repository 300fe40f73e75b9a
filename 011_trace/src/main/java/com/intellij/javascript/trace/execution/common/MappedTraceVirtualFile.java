package com.intellij.javascript.trace.execution.common;

import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

/**
 * An original source that a traced file's source map names.
 */
public class MappedTraceVirtualFile extends TraceVirtualFile {
  public MappedTraceVirtualFile(String url, String source, @Nullable VirtualFile localFile, String streamId) {
    super(url, source, localFile, streamId);
  }
}
