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

  public FileChooserDescriptor(boolean chooseFiles, boolean chooseFolders, boolean chooseJars, boolean chooseJarsAsFiles, boolean chooseJarContents, boolean chooseMultiple) {
    // The jar and multiple-choice flags are discarded here; the platform keeps them and applies
    // them.
    this(chooseFiles, chooseFolders, null);
  }

  private java.util.List<com.intellij.openapi.vfs.VirtualFile> myRoots = java.util.List.of();

  /**
   * The description is discarded here; the platform shows it in the dialog.
   */
  public void setDescription(String description) {
  }

  public void setRoots(com.intellij.openapi.vfs.VirtualFile... roots) {
    myRoots = java.util.List.of(roots);
  }

  public java.util.List<com.intellij.openapi.vfs.VirtualFile> getRoots() {
    return myRoots;
  }

  public boolean isFileVisible(com.intellij.openapi.vfs.VirtualFile file, boolean showHiddenFiles) {
    return showHiddenFiles || !file.getName().startsWith(".");
  }
}
