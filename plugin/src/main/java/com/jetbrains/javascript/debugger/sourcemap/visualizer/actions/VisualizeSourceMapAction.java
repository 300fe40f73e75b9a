/*
 * An action that opens the source-map inspector in a non-modal dialog. perform finds the generated
 * file by the same rules as the file viewer: outFile relative to the map's folder, then outFile as
 * a local path, then the map's name minus ".map". If none of these match, it asks the user to pick
 * a JavaScript file. visualize is public and static, so it can be called without an action
 * instance.
 */
package com.jetbrains.javascript.debugger.sourcemap.visualizer.actions;

import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogBuilder;
import com.intellij.openapi.util.DimensionService;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.wm.WindowManager;
import com.intellij.util.Consumer;
import com.jetbrains.javascript.debugger.sourcemap.SourceMap;
import com.jetbrains.javascript.debugger.sourcemap.visualizer.SourceMapInspector;
import com.jetbrains.javascript.debugger.sourcemap.visualizer.SourceMapVisualizer;

import java.awt.Dimension;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.io.LocalFileFinder;

public final class VisualizeSourceMapAction extends BaseSourceMapAction {
  @Override
  protected void perform(@NotNull final SourceMap map, @NotNull final VirtualFile file, @NotNull final Project project) {
    VirtualFile generatedFile = null;
    if (map.getOutFile() != null) {
      generatedFile = file.getParent().findFileByRelativePath(map.getOutFile());
      if (generatedFile == null) {
        generatedFile = LocalFileFinder.findFile(map.getOutFile());
      }
    }
    else {
      String fileName = file.getName();
      if (fileName.endsWith(".map")) {
        generatedFile = file.getParent().findChild(fileName.substring(0, fileName.length() - ".map".length()));
      }
    }

    if (generatedFile == null) {
      FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFileDescriptor(JavaScriptFileType.INSTANCE);
      descriptor.setTitle("Select generated file");
      // The consumer runs only when a file is actually chosen. Cancelling the chooser ends the
      // action with nothing shown.
      FileChooser.chooseFile(descriptor, project, file.getParent(), new Consumer<VirtualFile>() {
        @Override
        public void consume(@NotNull VirtualFile file) {
          visualize(map, file, project);
        }
      });
    }
    else {
      visualize(map, generatedFile, project);
    }
  }

  /**
   * Builds an editor for the generated file, adds the mapping markers, and wraps the editor in the
   * inspector as the dialog's center panel. The dialog owns the editor for disposal.
   */
  public static void visualize(@NotNull SourceMap map, @NotNull VirtualFile generatedFile, @NotNull Project project) {
    TextEditor editor = (TextEditor)TextEditorProvider.getInstance().createEditor(project, generatedFile);
    EditorEx editorEx = (EditorEx)editor.getEditor();
    editorEx.setRendererMode(true);
    SourceMapVisualizer.addMarkersToGeneratedFile(map, editorEx.getMarkupModel());
    DialogBuilder dialogBuilder = new DialogBuilder(project);
    // Registering the editor under the dialog disposes it when the dialog closes, because nothing
    // else here keeps a reference to it.
    Disposer.register(dialogBuilder, editor);
    dialogBuilder.setCenterPanel(new SourceMapInspector(editor, map).createMainComponent());
    String dimensionKey = "SourceMapInspector.frame";
    dialogBuilder.title("Source visualization of " + editorEx.getVirtualFile().getName()).dimensionKey(dimensionKey);
    // On the first use the stored size is seeded from the project's main frame, and later dialogs
    // reuse whatever size was saved under the key.
    if (DimensionService.getInstance().getSize(dimensionKey, project) == null) {
      Dimension frameSize = WindowManager.getInstance().getFrame(project).getSize();
      DimensionService.getInstance().setSize(dimensionKey, frameSize);
    }
    // The call returns at once, so the IDE stays usable while the dialog is open.
    dialogBuilder.showNotModal();
  }
}
