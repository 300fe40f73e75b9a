package com.intellij.javascript.trace.execution.common;

import com.intellij.javascript.trace.execution.code.CodeRange;
import com.intellij.javascript.trace.execution.code.StaticCodeElement;
import com.intellij.javascript.trace.execution.context.StackFrameContext;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;
import org.jetbrains.annotations.Nullable;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A read-only file in memory that shows a traced source as it ran, named after its remote URL.
 */
public abstract class TraceVirtualFile extends VirtualFile {
  private static final VirtualFileSystem FILE_SYSTEM = new VirtualFileSystem() {
    @Override
    public String getProtocol() {
      return "trace";
    }

    @Override
    public VirtualFile findFileByPath(String path) {
      return null;
    }
  };

  private final String myUrl;
  private final byte[] myContent;
  private final VirtualFile myProjectFile;
  private final String myStreamId;
  private final long myTimeStamp = System.currentTimeMillis();
  private volatile StackFrameContext myContext;

  protected TraceVirtualFile(String url, String source, @Nullable VirtualFile projectFile, String streamId) {
    myUrl = url == null ? "" : url;
    myContent = (source == null ? "" : source).getBytes(StandardCharsets.UTF_8);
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
    return new String(myContent, StandardCharsets.UTF_8);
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
    return function == null ? TextRange.EMPTY_RANGE : toTextRange(editor.getDocument(), function.getRange());
  }

  public TextRange getStatementRange(Editor editor, RuntimeFunctionScope scope, StaticCodeElement statement) {
    return statement == null ? TextRange.EMPTY_RANGE : toTextRange(editor.getDocument(), statement.getRange());
  }

  /**
   * The function of the current context's frame.
   */
  public TextRange getCurrentScopeApproxRange(Editor editor) {
    StackFrameContext context = myContext;
    return context == null ? TextRange.EMPTY_RANGE : getFunctionRange(editor, context.getStackFrame());
  }

  protected static TextRange toTextRange(Document document, CodeRange range) {
    if (range.getRowEnd() >= document.getLineCount()) {
      return TextRange.EMPTY_RANGE;
    }
    int start = Math.min(document.getLineStartOffset(range.getRowStart()) + range.getColStart(), document.getLineEndOffset(range.getRowStart()));
    int end = Math.min(document.getLineStartOffset(range.getRowEnd()) + range.getColEnd(), document.getLineEndOffset(range.getRowEnd()));
    return new TextRange(start, Math.max(start, end));
  }

  @Nullable
  public VirtualFile getProjectFile() {
    return myProjectFile;
  }

  @Override
  public String getName() {
    String path = myUrl;
    int query = path.indexOf('?');
    if (query >= 0) path = path.substring(0, query);
    return path.substring(path.lastIndexOf('/') + 1);
  }

  @Override
  public String getPath() {
    return myStreamId + "/" + myUrl;
  }

  @Override
  public VirtualFileSystem getFileSystem() {
    return FILE_SYSTEM;
  }

  @Override
  public VirtualFile getParent() {
    return null;
  }

  @Override
  public VirtualFile[] getChildren() {
    return EMPTY_ARRAY;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public boolean isWritable() {
    return false;
  }

  @Override
  public long getLength() {
    return myContent.length;
  }

  @Override
  public long getTimeStamp() {
    return myTimeStamp;
  }

  @Override
  public byte[] contentsToByteArray() {
    return myContent;
  }

  @Override
  public InputStream getInputStream() {
    return new ByteArrayInputStream(myContent);
  }

  @Override
  public OutputStream getOutputStream(Object requestor) throws IOException {
    throw new IOException("Traced files are read-only");
  }
}
