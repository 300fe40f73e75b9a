// Stand-in for the IDE platform's FileChooser: a Swing file chooser (nothing is chosen when headless).
package com.intellij.openapi.fileChooser;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;

import javax.swing.JFileChooser;
import java.awt.GraphicsEnvironment;
import java.io.File;

public final class FileChooser {
  private FileChooser() {
  }

  public static void chooseFile(FileChooserDescriptor descriptor, Project project, VirtualFile toSelect, Consumer<VirtualFile> callback) {
    if (GraphicsEnvironment.isHeadless()) {
      return;
    }
    JFileChooser chooser = new JFileChooser(toSelect == null ? null : new File(toSelect.getPath()));
    chooser.setDialogTitle(descriptor.getTitle());
    // Swing stays in its files-only mode and the descriptor only filters after approval, so a
    // refused pick is dropped silently; the platform's dialog offers only selectable files.
    if (chooser.showOpenDialog(null) == JFileChooser.APPROVE_OPTION) {
      VirtualFile file = LocalFileSystem.getInstance().findFileByIoFile(chooser.getSelectedFile());
      if (file != null && descriptor.isFileSelectable(file)) {
        callback.consume(file);
      }
    }
  }

  public static void chooseFile(FileChooserDescriptor descriptor, Project project, java.awt.Component parent, VirtualFile toSelect, Consumer<VirtualFile> callback) {
    chooseFile(descriptor, project, toSelect, callback);
  }
}
