// Stand-in for the IDE platform's FileChooserDescriptorFactory.
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.fileTypes.FileType;

public final class FileChooserDescriptorFactory {
  public static FileChooserDescriptor createSingleFolderDescriptor() {
    return new FileChooserDescriptor(false, true, null);
  }

  public static FileChooserDescriptor createSingleFileDescriptor(FileType fileType) {
    return new FileChooserDescriptor(true, false, fileType);
  }
}
