// Stand-in for the IDE platform's VirtualFile.
package com.intellij.openapi.vfs;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.util.UserDataHolderBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public abstract class VirtualFile extends UserDataHolderBase {
  public static final VirtualFile[] EMPTY_ARRAY = new VirtualFile[0];

  public abstract String getName();

  public abstract String getPath();

  public abstract VirtualFileSystem getFileSystem();

  public abstract VirtualFile getParent();

  public abstract VirtualFile[] getChildren();

  public abstract boolean isDirectory();

  public abstract boolean isValid();

  public abstract boolean isWritable();

  public abstract long getLength();

  public abstract long getTimeStamp();

  public abstract byte[] contentsToByteArray() throws IOException;

  public abstract InputStream getInputStream() throws IOException;

  public abstract OutputStream getOutputStream(Object requestor) throws IOException;

  public String getUrl() {
    return getFileSystem().getProtocol() + "://" + getPath();
  }

  public String getPresentableUrl() {
    return getPath();
  }

  public String getExtension() {
    String name = getName();
    int index = name.lastIndexOf('.');
    return index < 0 ? null : name.substring(index + 1);
  }

  public String getNameWithoutExtension() {
    String name = getName();
    int index = name.lastIndexOf('.');
    return index < 0 ? name : name.substring(0, index);
  }

  public String getPresentableName() {
    return getName();
  }

  public FileType getFileType() {
    return FileTypeManager.getInstance().getFileTypeByFile(this);
  }

  /**
   * Always UTF-8 in this stub, unlike the platform, which reports the charset detected or set for
   * the file.
   */
  public Charset getCharset() {
    return StandardCharsets.UTF_8;
  }

  public boolean exists() {
    return isValid();
  }

  public boolean isInLocalFileSystem() {
    return false;
  }

  public VirtualFile findChild(String name) {
    for (VirtualFile child : getChildren()) {
      if (child.getName().equals(name)) {
        return child;
      }
    }
    return null;
  }

  public VirtualFile findFileByRelativePath(String relativePath) {
    VirtualFile file = this;
    for (String part : relativePath.split("/")) {
      if (part.isEmpty() || part.equals(".")) {
        continue;
      }
      file = part.equals("..") ? file.getParent() : file.findChild(part);
      if (file == null) {
        return null;
      }
    }
    return file;
  }

  public byte[] contentsToByteArray(boolean cacheContent) throws IOException {
    return contentsToByteArray();
  }

  public void setBinaryContent(byte[] content) throws IOException {
    try (OutputStream stream = getOutputStream(this)) {
      stream.write(content);
    }
  }

  /**
   * Does nothing here; the platform rereads the file's state from disk.
   */
  public void refresh(boolean asynchronous, boolean recursive) {
  }

  public void refresh(boolean asynchronous, boolean recursive, Runnable postRunnable) {
    if (postRunnable != null) {
      postRunnable.run();
    }
  }

  /**
   * Returns the file itself, unlike the platform, which resolves symbolic links.
   */
  public VirtualFile getCanonicalFile() {
    return this;
  }

  public java.nio.file.Path toNioPath() {
    throw new UnsupportedOperationException("Not a local file: " + this);
  }

  public long getModificationStamp() {
    return getTimeStamp();
  }

  @Override
  public String toString() {
    return getUrl();
  }

  public CharSequence getNameSequence() {
    return getName();
  }

  public String getCanonicalPath() {
    VirtualFile canonical = getCanonicalFile();
    return canonical == null ? null : canonical.getPath();
  }
}
