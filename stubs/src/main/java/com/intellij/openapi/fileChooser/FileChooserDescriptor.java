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

  private String myTitle;

  public void setTitle(String title) {
    myTitle = title;
  }

  public String getTitle() {
    return myTitle;
  }

  public boolean isFileSelectable(com.intellij.openapi.vfs.VirtualFile file) {
    return file.isDirectory() ? myChooseFolders : myChooseFiles && (myFileType == null || file.getFileType() == myFileType);
  }
}
