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
// Stand-in for the IDE platform's FileChooserDescriptor.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.fileTypes.FileType;

public class FileChooserDescriptor {
  private final boolean myChooseFiles;
  private final boolean myChooseFolders;
  private final FileType myFileType;

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, FileType fileType) {
    myChooseFiles = chooseFiles;
    myChooseFolders = chooseFolders;
    myFileType = fileType;
  }

  public boolean isChooseFiles() {
    return myChooseFiles;
  }

  public boolean isChooseFolders() {
    return myChooseFolders;
  }
}
