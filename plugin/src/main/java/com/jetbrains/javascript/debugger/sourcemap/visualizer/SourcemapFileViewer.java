/*
 * A file editor that decodes a source map and shows it side by side with the generated JavaScript
 * file it maps. The constructor decodes the map, works out where the generated file is, and then
 * queues work for the event thread. That queued work either builds the view through visualize or
 * adds a top notification, with a Browse link when the generated file is missing. Until visualize
 * runs, generatedTextEditor is null. State, selection and location calls are forwarded to it only
 * once it exists, and otherwise fall back to empty results.
 */
package com.jetbrains.javascript.debugger.sourcemap.visualizer;

import com.intellij.codeHighlighting.BackgroundEditorHighlighter;
import com.intellij.icons.AllIcons;
import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.fileChooser.FileChooser;
import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.fileEditor.impl.text.TextEditorState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.EditorNotificationPanel;
import com.intellij.util.Consumer;
import com.intellij.util.ui.UIUtil;
import com.jetbrains.javascript.debugger.sourcemap.SourceMap;
import com.jetbrains.javascript.debugger.sourcemap.visualizer.actions.BaseSourceMapAction;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.io.LocalFileFinder;

class SourcemapFileViewer extends UserDataHolderBase implements FileEditor {
  private final SourceMap map;
  private final JPanel mainPanel = new JPanel(new BorderLayout());
  private TextEditor generatedTextEditor;

  SourcemapFileViewer(@NotNull final Project project, @NotNull final VirtualFile file) {
    // compute logs and returns null when the file cannot be read, and that null is handled below.
    map = BaseSourceMapAction.compute(file);
    // On failure the panel stays empty and generatedTextEditor stays null for the editor's whole
    // life, so getState keeps returning a fresh TextEditorState.
    if (map == null) {
      ApplicationManager.getApplication().invokeLater(new Runnable() {
        @Override
        public void run() {
          addEditorNotification(project, "Cannot decode sourcemap");
        }
      });
      return;
    }

    VirtualFile generatedFile = null;
    if (map.getOutFile() != null) {
      // An outFile is resolved first against the map's folder. For example, "app.js" next to
      // /out/app.js.map gives /out/app.js.
      generatedFile = file.getParent().findFileByRelativePath(map.getOutFile());
      if (generatedFile == null) {
        // If the relative lookup fails, outFile is tried as a local path instead.
        generatedFile = LocalFileFinder.findFile(map.getOutFile());
      }
    }
    else {
      String fileName = file.getName();
      // Without an outFile, the map's own name minus ".map" is used, so "bundle.js.map" looks for
      // "bundle.js" in the same folder. Other names leave generatedFile null.
      if (fileName.endsWith(".map")) {
        generatedFile = file.getParent().findChild(fileName.substring(0, fileName.length() - ".map".length()));
      }
    }

    // A final copy is needed so the anonymous Runnable can capture the result of the branches
    // above.
    final VirtualFile finalGeneratedFile = generatedFile;
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      @Override
      public void run() {
        if (finalGeneratedFile == null) {
          final EditorNotificationPanel notificationPanel = addEditorNotification(project, "Cannot find generated file");
          notificationPanel.createActionLabel("Browse", new Runnable() {
            @Override
            public void run() {
              FileChooserDescriptor descriptor = FileChooserDescriptorFactory.createSingleFileDescriptor(JavaScriptFileType.INSTANCE);
              descriptor.setTitle("Select generated file");
              // The consumer's file parameter is the chosen generated file, and it shadows the
              // constructor's map file.
              FileChooser.chooseFile(descriptor, project, file.getParent(), new Consumer<VirtualFile>() {
                @Override
                public void consume(@NotNull VirtualFile file) {
                  // The banner is removed before visualizing, so the warning does not stay above
                  // the finished view.
                  FileEditorManager.getInstance(project).removeTopComponent(SourcemapFileViewer.this, notificationPanel);
                  visualize(map, project, file);
                }
              });
            }
          });
        }
        else {
          visualize(map, project, finalGeneratedFile);
        }
      }
    });
  }

  /**
   * The notification is registered with FileEditorManager against this editor and returned so that
   * the caller can add action links and later remove it.
   */
  private EditorNotificationPanel addEditorNotification(@NotNull Project project, @NotNull final String message) {
    EditorNotificationPanel notificationPanel = new EditorNotificationPanel() {
      {
        myLabel.setIcon(AllIcons.General.ExclMark);
        myLabel.setText(message);
      }
    };
    FileEditorManager.getInstance(project).addTopComponent(this, notificationPanel);
    return notificationPanel;
  }

  /**
   * The order matters: the markers must be on the markup model before the inspector wraps the
   * editor, and the result fills the panel's center, which stays empty until then.
   */
  private void visualize(SourceMap map, Project project, VirtualFile generatedFile) {
    generatedTextEditor = (TextEditor)TextEditorProvider.getInstance().createEditor(project, generatedFile);
    EditorEx editorEx = (EditorEx)generatedTextEditor.getEditor();
    editorEx.setRendererMode(true);
    SourceMapVisualizer.addMarkersToGeneratedFile(map, editorEx.getMarkupModel());
    mainPanel.add(new SourceMapInspector(generatedTextEditor, map).createMainComponent(), BorderLayout.CENTER);
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return mainPanel;
  }

  @Nullable
  @Override
  public JComponent getPreferredFocusedComponent() {
    return mainPanel;
  }

  @NotNull
  @Override
  public String getName() {
    return "Visualizer";
  }

  @NotNull
  @Override
  public FileEditorState getState(@NotNull FileEditorStateLevel level) {
    return generatedTextEditor == null ? new TextEditorState() : generatedTextEditor.getState(level);
  }

  @Override
  public void setState(@NotNull FileEditorState state) {
    // Only text editor states are passed on, and any other kind is dropped.
    if (generatedTextEditor != null && state instanceof TextEditorState) generatedTextEditor.setState(state);
  }

  @Override
  public boolean isModified() {
    return false;
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public void selectNotify() {
    // The null check runs inside the Runnable, so a call made before visualize does nothing.
    UIUtil.invokeLaterIfNeeded(new Runnable() {
      @Override
      public void run() {
        if (generatedTextEditor != null) generatedTextEditor.selectNotify();
      }
    });
  }

  @Override
  public void deselectNotify() {
    UIUtil.invokeLaterIfNeeded(new Runnable() {
      @Override
      public void run() {
        if (generatedTextEditor != null) generatedTextEditor.deselectNotify();
      }
    });
  }

  @Override
  public void addPropertyChangeListener(@NotNull PropertyChangeListener listener) {
  }

  @Override
  public void removePropertyChangeListener(@NotNull PropertyChangeListener listener) {
  }

  @Nullable
  @Override
  public BackgroundEditorHighlighter getBackgroundHighlighter() {
    return null;
  }

  @Nullable
  @Override
  public FileEditorLocation getCurrentLocation() {
    // Returns null until a generated editor exists.
    return generatedTextEditor == null ? null : generatedTextEditor.getCurrentLocation();
  }

  @Nullable
  @Override
  public StructureViewBuilder getStructureViewBuilder() {
    return null;
  }

  @Override
  public void dispose() {
    // Only the generated text editor is owned here, with the source editors the inspector made under it. The
    // panel and any notifications are not disposed.
    if (generatedTextEditor != null) Disposer.dispose(generatedTextEditor);
  }
}
