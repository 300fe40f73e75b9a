package com.intellij.javascript.trace.execution.common;

import com.intellij.javascript.trace.execution.code.StaticCodeElement;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import org.jetbrains.annotations.Nullable;

/**
 * An original source that a traced file's source map names.
 */
public class MappedTraceVirtualFile extends TraceVirtualFile {
  public MappedTraceVirtualFile(String url, String source, @Nullable VirtualFile localFile, String streamId) {
    super(url, source, localFile, streamId);
  }

  /**
   * The traced ranges are of the generated file; an original has no place for them.
   */
  @Override
  public TextRange getFunctionRange(Editor editor, RuntimeFunctionScope scope) {
    return TextRange.EMPTY_RANGE;
  }

  @Override
  public TextRange getStatementRange(Editor editor, RuntimeFunctionScope scope, StaticCodeElement statement) {
    return TextRange.EMPTY_RANGE;
  }
}
