// Stand-in for the IDE platform's FileEditorManager: opening a file creates one editor per accepting
// com.intellij.fileEditorProvider extension (the text editor first, ordered by policy), kept per file with
// the components added above each editor.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.components.Service;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Service(Service.Level.PROJECT)
public final class FileEditorManager {
  private final Project project;
  private final Map<VirtualFile, FileEditor[]> openFiles = new LinkedHashMap<>();
  private final Map<FileEditor, List<JComponent>> topComponents = new LinkedHashMap<>();

  public FileEditorManager(Project project) {
    this.project = project;
  }

  public static FileEditorManager getInstance(Project project) {
    return project.getService(FileEditorManager.class);
  }

  /**
   * focusEditor is ignored here; the platform moves focus to the opened editor.
   */
  public synchronized FileEditor[] openFile(VirtualFile file, boolean focusEditor) {
    FileEditor[] editors = openFiles.get(file);
    if (editors != null) {
      return editors;
    }
    List<FileEditorProvider> providers = new ArrayList<>();
    // The text editor is added without asking TextEditorProvider to accept the file, while in the
    // platform it opens only for files it accepts.
    providers.add(TextEditorProvider.getInstance());
    for (FileEditorProvider provider : FileEditorProvider.EP_FILE_EDITOR_PROVIDER.getExtensionList()) {
      if (provider.accept(project, file)) {
        if (provider.getPolicy() == FileEditorPolicy.HIDE_DEFAULT_EDITOR) {
          providers.remove(TextEditorProvider.getInstance());
        }
        providers.add(provider.getPolicy() == FileEditorPolicy.PLACE_BEFORE_DEFAULT_EDITOR ? 0 : providers.size(), provider);
      }
    }
    editors = providers.stream().map(p -> p.createEditor(project, file)).toArray(FileEditor[]::new);
    for (FileEditor editor : editors) {
      Disposer.register(project, editor);
    }
    openFiles.put(file, editors);
    if (editors.length > 0) {
      editors[0].selectNotify();
    }
    return editors;
  }

  public synchronized void closeFile(VirtualFile file) {
    FileEditor[] editors = openFiles.remove(file);
    if (editors != null) {
      for (FileEditor editor : editors) {
        topComponents.remove(editor);
        Disposer.dispose(editor);
      }
    }
  }

  public synchronized FileEditor[] getEditors(VirtualFile file) {
    return openFiles.getOrDefault(file, FileEditor.EMPTY_ARRAY);
  }

  public synchronized VirtualFile[] getOpenFiles() {
    return openFiles.keySet().toArray(VirtualFile[]::new);
  }

  public synchronized void addTopComponent(FileEditor editor, JComponent component) {
    topComponents.computeIfAbsent(editor, k -> new ArrayList<>()).add(component);
  }

  public synchronized void removeTopComponent(FileEditor editor, JComponent component) {
    List<JComponent> list = topComponents.get(editor);
    if (list != null) {
      list.remove(component);
    }
  }

  public synchronized List<JComponent> getTopComponents(FileEditor editor) {
    return List.copyOf(topComponents.getOrDefault(editor, List.of()));
  }

  public FileEditor[] getAllEditors(VirtualFile file) {
    return getEditors(file);
  }

  public synchronized boolean isFileOpen(VirtualFile file) {
    return java.util.Arrays.asList(getOpenFiles()).contains(file);
  }
}
