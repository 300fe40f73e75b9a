// Stand-in for the IDE platform's DelegateColorScheme: a scheme that answers from another one, with its own font size.
package com.intellij.openapi.editor.colors.impl;

import com.intellij.openapi.editor.colors.EditorColorsScheme;
import com.intellij.openapi.editor.colors.EditorFontType;

import java.awt.Color;
import java.awt.Font;

public class DelegateColorScheme implements EditorColorsScheme {
  private EditorColorsScheme delegate;
  private int editorFontSize = -1;

  public DelegateColorScheme(EditorColorsScheme delegate) {
    this.delegate = delegate;
  }

  public void setDelegate(EditorColorsScheme delegate) {
    this.delegate = delegate;
  }

  public EditorColorsScheme getDelegate() {
    return delegate;
  }

  public void setEditorFontSize(int size) {
    editorFontSize = size;
  }

  @Override
  public int getEditorFontSize() {
    return editorFontSize > 0 ? editorFontSize : delegate.getEditorFontSize();
  }

  @Override
  public Color getDefaultBackground() {
    return delegate.getDefaultBackground();
  }

  @Override
  public Color getDefaultForeground() {
    return delegate.getDefaultForeground();
  }

  @Override
  public Font getFont(EditorFontType key) {
    return delegate.getFont(key).deriveFont((float)getEditorFontSize());
  }

  @Override
  public int getConsoleFontSize() {
    return editorFontSize > 0 ? editorFontSize : delegate.getConsoleFontSize();
  }

  @Override
  public float getConsoleLineSpacing() {
    return delegate.getConsoleLineSpacing();
  }

  @Override
  public String getEditorFontName() {
    return delegate.getEditorFontName();
  }
}
