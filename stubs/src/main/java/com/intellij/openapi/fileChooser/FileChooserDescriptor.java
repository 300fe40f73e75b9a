// Stand-in for the IDE platform's FileChooserDescriptor: what may be chosen and the dialog's title.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public class FileChooserDescriptor {
  private final FileType fileType;
  private String title;

  public FileChooserDescriptor(FileType fileType) {
    this.fileType = fileType;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }

  public boolean isFileSelectable(VirtualFile file) {
    return !file.isDirectory() && (fileType == null || file.getFileType() == fileType);
  }
}
