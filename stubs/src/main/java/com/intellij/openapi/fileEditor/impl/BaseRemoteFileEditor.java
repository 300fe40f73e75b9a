// Stand-in for the IDE platform's BaseRemoteFileEditor: an editor of a file whose text arrives later, showing a text
// editor once it exists.
package com.intellij.openapi.fileEditor.impl;

import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorLocation;
import com.intellij.openapi.fileEditor.FileEditorState;
import com.intellij.openapi.fileEditor.FileEditorStateLevel;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.codeHighlighting.BackgroundEditorHighlighter;
import com.intellij.ide.structureView.StructureViewBuilder;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public abstract class BaseRemoteFileEditor extends UserDataHolderBase implements FileEditor, PropertyChangeListener {
  protected final Project myProject;
  private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  protected BaseRemoteFileEditor(Project project) {
    myProject = project;
  }

  protected abstract TextEditor getTextEditor();

  /** A navigation asked for before the text editor existed; none is kept here. */
  protected void checkPendingNavigable() {
  }

  @Override
  public void propertyChange(PropertyChangeEvent event) {
    changeSupport.firePropertyChange(event.getPropertyName(), event.getOldValue(), event.getNewValue());
  }

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  @Override
  public FileEditorState getState(FileEditorStateLevel level) {
    TextEditor editor = getTextEditor();
    return editor == null ? null : editor.getState(level);
  }

  @Override
  public void setState(FileEditorState state) {
    TextEditor editor = getTextEditor();
    if (editor != null) editor.setState(state);
  }

  @Override
  public boolean isModified() {
    return false;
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
  }
}
