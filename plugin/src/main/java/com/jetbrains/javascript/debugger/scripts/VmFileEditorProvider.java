/*
 * Adds an editor for VM script files. accept matches only VmScriptFile instances, createEditor
 * wraps each one in a VmFileEditor, and the HIDE_DEFAULT_EDITOR policy keeps the platform's plain
 * text editor from opening beside it.
 */
package com.jetbrains.javascript.debugger.scripts;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

/**
 * Opens a VM script file in a {@link VmFileEditor}, which downloads the script's text, instead of the text editor.
 */
public final class VmFileEditorProvider implements FileEditorProvider {
  @Override
  public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
    return file instanceof VmScriptFile;
  }

  @NotNull
  @Override
  public FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
    // The cast holds because the platform creates editors only for files that accept returned true
    // for.
    return new VmFileEditor(project, (VmScriptFile)file);
  }

  @NotNull
  @Override
  public String getEditorTypeId() {
    return "VmScript";
  }

  @NotNull
  @Override
  public FileEditorPolicy getPolicy() {
    return FileEditorPolicy.HIDE_DEFAULT_EDITOR;
  }
}
