// Stand-in for the IDE platform's FileEditor.
package com.intellij.openapi.fileEditor;

import com.intellij.codeHighlighting.BackgroundEditorHighlighter;
import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.UserDataHolder;

import javax.swing.JComponent;
import java.beans.PropertyChangeListener;

public interface FileEditor extends UserDataHolder, Disposable {
  FileEditor[] EMPTY_ARRAY = new FileEditor[0];

  JComponent getComponent();

  JComponent getPreferredFocusedComponent();

  String getName();

  FileEditorState getState(FileEditorStateLevel level);

  void setState(FileEditorState state);

  boolean isModified();

  boolean isValid();

  void selectNotify();

  void deselectNotify();

  void addPropertyChangeListener(PropertyChangeListener listener);

  void removePropertyChangeListener(PropertyChangeListener listener);

  BackgroundEditorHighlighter getBackgroundHighlighter();

  FileEditorLocation getCurrentLocation();

  StructureViewBuilder getStructureViewBuilder();
}
