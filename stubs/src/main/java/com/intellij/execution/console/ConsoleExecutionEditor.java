// Stand-in for the IDE platform's ConsoleExecutionEditor: the input editor of a console, with its prompt.
package com.intellij.execution.console;

import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;

public class ConsoleExecutionEditor implements Disposable {
  private final LanguageConsoleImpl.Helper helper;
  private final EditorImpl editor;
  private String prompt = "> ";
  private ConsoleViewContentType promptAttributes = ConsoleViewContentType.USER_INPUT;
  private boolean editable = true;

  public ConsoleExecutionEditor(LanguageConsoleImpl.Helper helper) {
    this.helper = helper;
    editor = new EditorImpl(helper.project, helper.virtualFile, new DocumentImpl(""));
  }

  public EditorImpl getEditor() {
    return editor;
  }

  public EditorEx getCurrentEditor() {
    return editor;
  }

  public Document getDocument() {
    return editor.getDocument();
  }

  public VirtualFile getVirtualFile() {
    return helper.virtualFile;
  }

  public JComponent getComponent() {
    return editor.getComponent();
  }

  public void initComponent() {
  }

  public String getPrompt() {
    return prompt;
  }

  /**
   * This only stores the prompt and nothing is drawn in the editor, while the platform shows it
   * beside the input.
   */
  public void setPrompt(String prompt) {
    this.prompt = prompt;
  }

  public ConsoleViewContentType getPromptAttributes() {
    return promptAttributes;
  }

  public void setPromptAttributes(ConsoleViewContentType promptAttributes) {
    this.promptAttributes = promptAttributes;
  }

  public boolean isEditable() {
    return editable;
  }

  /**
   * Only the flag changes and the editor stays editable, unlike the platform's.
   */
  public void setEditable(boolean editable) {
    this.editable = editable;
  }

  @Override
  public void dispose() {
    editor.release();
  }
}
