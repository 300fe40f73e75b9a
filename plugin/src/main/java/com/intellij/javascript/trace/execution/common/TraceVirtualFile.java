/*
 * Base for in-memory, read-only views of traced sources. It keeps the remote URL, the stream the
 * source came from, an optional project file and the call currently shown. It also turns the
 * server's row and column ranges into editor offsets. The default range methods work on this
 * file's own text, and subclasses may override them.
 */
package com.intellij.javascript.trace.execution.common;

import com.intellij.javascript.trace.execution.code.CodeRange;
import com.intellij.javascript.trace.execution.code.StaticCodeElement;
import com.intellij.javascript.trace.execution.context.StackFrameContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import org.jetbrains.annotations.Nullable;


/**
 * A read-only file in memory that shows a traced source as it ran, named after its remote URL.
 */
public abstract class TraceVirtualFile extends LightVirtualFile {
  private final String myUrl;
  private final VirtualFile myProjectFile;
  private final String myStreamId;
  /**
   * This is volatile so that a context set on one thread is seen by others; readers copy it into a
   * local before use.
   */
  private volatile StackFrameContext myContext;

  protected TraceVirtualFile(String url, String source, @Nullable VirtualFile projectFile, String streamId) {
    // A null URL or source becomes an empty string, so the name, the remote URL and the content
    // are never null.
    super(fileName(url == null ? "" : url), source == null ? "" : source);
    setWritable(false);
    myUrl = url == null ? "" : url;
    myProjectFile = projectFile;
    myStreamId = streamId;
  }

  public String getRemoteUrl() {
    return myUrl;
  }

  public String getStreamId() {
    return myStreamId;
  }

  public String getSource() {
    return getContent().toString();
  }

  public void setContext(StackFrameContext context) {
    myContext = context;
  }

  public StackFrameContext getCurrentContext() {
    return myContext;
  }

  /**
   * Where the scope's function is in the editor showing this file, or TextRange.EMPTY_RANGE when it is not there.
   */
  public TextRange getFunctionRange(Editor editor, RuntimeFunctionScope scope) {
    StaticCodeElement function = scope == null ? null : scope.getStaticCodeElement();
    // A missing scope or a scope without a code element gives an empty range instead of an
    // exception.
    return function == null ? TextRange.EMPTY_RANGE : toTextRange(editor.getDocument(), function.getRange());
  }

  public TextRange getStatementRange(Editor editor, RuntimeFunctionScope scope, StaticCodeElement statement) {
    return statement == null ? TextRange.EMPTY_RANGE : toTextRange(editor.getDocument(), statement.getRange());
  }

  /**
   * The function of the current context's frame.
   */
  public TextRange getCurrentScopeApproxRange(Editor editor) {
    // The field is read once so that a concurrent setContext cannot change it between the null
    // check and the call.
    StackFrameContext context = myContext;
    return context == null ? TextRange.EMPTY_RANGE : getFunctionRange(editor, context.getStackFrame());
  }

  protected static TextRange toTextRange(Document document, CodeRange range) {
    // When a range ends past the document's last line, an empty range is returned instead of an
    // out-of-bounds offset.
    if (range.getRowEnd() >= document.getLineCount()) {
      return TextRange.EMPTY_RANGE;
    }
    // Each column is clamped to its line's end, and the end never falls before the start. For
    // example, a line starting at offset 40 and ending at 55 with column 20 gives start min(60,
    // 55) = 55.
    int start = Math.min(document.getLineStartOffset(range.getRowStart()) + range.getColStart(), document.getLineEndOffset(range.getRowStart()));
    int end = Math.min(document.getLineStartOffset(range.getRowEnd()) + range.getColEnd(), document.getLineEndOffset(range.getRowEnd()));
    return new TextRange(start, Math.max(start, end));
  }

  @Nullable
  public VirtualFile getProjectFile() {
    return myProjectFile;
  }

  private static String fileName(String url) {
    String path = url;
    // Any query is dropped and the part after the last slash is kept, so js/app.js?v=2 gives
    // app.js, and a URL ending in a slash gives an empty name.
    int query = path.indexOf('?');
    if (query >= 0) path = path.substring(0, query);
    return path.substring(path.lastIndexOf('/') + 1);
  }

  @Override
  public String getPath() {
    // The stream id comes first, so the same URL traced in two streams gets two distinct paths.
    return myStreamId + "/" + myUrl;
  }
}
