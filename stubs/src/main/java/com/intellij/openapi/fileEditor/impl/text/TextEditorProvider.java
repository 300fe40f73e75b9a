// Stand-in for the IDE platform's TextEditorProvider: text editors (EditorImpl) over the file's document.
package com.intellij.openapi.fileEditor.impl.text;

import com.intellij.codeHighlighting.BackgroundEditorHighlighter;
import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.fileEditor.*;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import java.beans.PropertyChangeListener;

public class TextEditorProvider implements FileEditorProvider {
  private static final TextEditorProvider INSTANCE = new TextEditorProvider();

  public static TextEditorProvider getInstance() {
    return INSTANCE;
  }

  @Override
  public boolean accept(Project project, VirtualFile file) {
    return !file.isDirectory() && !file.getFileType().isBinary();
  }

  @Override
  public FileEditor createEditor(Project project, VirtualFile file) {
    return new TextEditorImpl(new EditorImpl(project, file, FileDocumentManager.getInstance().getDocument(file)));
  }

  @Override
  public String getEditorTypeId() {
    return "text-editor";
  }

  @Override
  public FileEditorPolicy getPolicy() {
    return FileEditorPolicy.NONE;
  }

  private static final class TextEditorImpl extends UserDataHolderBase implements TextEditor {
    private final EditorImpl editor;

    TextEditorImpl(EditorImpl editor) {
      this.editor = editor;
    }

    @Override
    public Editor getEditor() {
      return editor;
    }

    @Override
    public JComponent getComponent() {
      return editor.getComponent();
    }

    @Override
    public JComponent getPreferredFocusedComponent() {
      return editor.getContentComponent();
    }

    @Override
    public String getName() {
      return "Text";
    }

    @Override
    public FileEditorState getState(FileEditorStateLevel level) {
      // Keeps only the caret offset, whatever the level; the platform's state also holds
      // selection, scrolling and folding.
      TextEditorState state = new TextEditorState();
      state.caretOffset = editor.getCaretModel().getOffset();
      return state;
    }

    @Override
    public void setState(FileEditorState state) {
      editor.getCaretModel().moveToOffset(((TextEditorState)state).caretOffset);
    }

    @Override
    public boolean isModified() {
      // Always false here; the platform reports whether the document has unsaved changes.
      return false;
    }

    @Override
    public boolean isValid() {
      return !editor.isDisposed();
    }

    @Override
    public void selectNotify() {
    }

    @Override
    public void deselectNotify() {
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }

    @Override
    public BackgroundEditorHighlighter getBackgroundHighlighter() {
      return null;
    }

    @Override
    public FileEditorLocation getCurrentLocation() {
      return null;
    }

    @Override
    public StructureViewBuilder getStructureViewBuilder() {
      return null;
    }

    @Override
    public void dispose() {
      editor.release();
    }
  }
}
