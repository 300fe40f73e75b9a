// Stand-in for the IDE platform's LightVirtualFile: a file held in memory, with a given type and text.
package com.intellij.testFramework;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileSystem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Text is always encoded as UTF-8 in this stub, whatever charset is given.
 */
public class LightVirtualFile extends VirtualFile {
  private static final VirtualFileSystem FILE_SYSTEM = new VirtualFileSystem() {
    @Override
    public String getProtocol() {
      return "mock";
    }

    @Override
    public VirtualFile findFileByPath(String path) {
      return null;
    }
  };

  private final String name;
  private final FileType fileType;
  private CharSequence content;
  private boolean writable = true;
  private final long timeStamp = System.currentTimeMillis();

  public LightVirtualFile(String name, FileType fileType, CharSequence text) {
    this.name = name;
    this.fileType = fileType;
    this.content = text;
  }

  public LightVirtualFile(String name, CharSequence text) {
    this(name, (FileType)null, text);
  }

  public CharSequence getContent() {
    return content;
  }

  public void setWritable(boolean writable) {
    this.writable = writable;
  }

  @Override
  public FileType getFileType() {
    return fileType != null ? fileType : super.getFileType();
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public String getPath() {
    return "/" + name;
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
    return writable;
  }

  @Override
  public long getLength() {
    return content.toString().getBytes(StandardCharsets.UTF_8).length;
  }

  @Override
  public long getTimeStamp() {
    return timeStamp;
  }

  @Override
  public byte[] contentsToByteArray() {
    return content.toString().getBytes(StandardCharsets.UTF_8);
  }

  @Override
  public InputStream getInputStream() {
    return new ByteArrayInputStream(contentsToByteArray());
  }

  @Override
  public OutputStream getOutputStream(Object requestor) throws IOException {
    if (!writable) {
      throw new IOException(name + " is read-only");
    }
    return new ByteArrayOutputStream() {
      @Override
      public void close() {
        content = toString(StandardCharsets.UTF_8);
      }
    };
  }

  public LightVirtualFile(String name, com.intellij.lang.Language language, CharSequence text) {
    this(name, (com.intellij.openapi.fileTypes.FileType)null, text);
    this.language = language;
  }

  private com.intellij.lang.Language language;

  /** The language the file was made with, if any. */
  public com.intellij.lang.Language getLanguage() {
    return language;
  }

  /**
   * The charset and modification stamp are dropped, unlike the platform, which keeps both.
   */
  public LightVirtualFile(String name, FileType fileType, CharSequence text, java.nio.charset.Charset charset, long modificationStamp) {
    this(name, fileType, text);
  }

  /**
   * The requestor and fireEvent are ignored, so no change event is sent, unlike the platform.
   */
  public void setContent(Object requestor, CharSequence content, boolean fireEvent) {
    this.content = content;
  }
}
