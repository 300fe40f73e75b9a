/*
 * Adds a second editor tab to files of the source map file type. accept selects those files, and
 * createEditor builds a SourcemapFileViewer for each one. The policy puts that tab after the
 * default text editor, so it does not replace it.
 */
package com.jetbrains.javascript.debugger.sourcemap.visualizer;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorPolicy;
import com.intellij.openapi.fileEditor.FileEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.javascript.debugger.sourcemap.SourceMapFileType;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the "Visualizer" tab after the text editor of SourceMap files.
 */
public final class SourcemapFileEditorProvider implements FileEditorProvider {
  @Override
  public boolean accept(@NotNull Project project, @NotNull VirtualFile file) {
    // An identity comparison is enough here because the file type is the single INSTANCE object.
    return file.getFileType() == SourceMapFileType.INSTANCE;
  }

  @NotNull
  @Override
  public FileEditor createEditor(@NotNull Project project, @NotNull VirtualFile file) {
    return new SourcemapFileViewer(project, file);
  }

  @NotNull
  @Override
  public String getEditorTypeId() {
    return "SourceMapVisualizer";
  }

  @NotNull
  @Override
  public FileEditorPolicy getPolicy() {
    return FileEditorPolicy.PLACE_AFTER_DEFAULT_EDITOR;
  }
}
