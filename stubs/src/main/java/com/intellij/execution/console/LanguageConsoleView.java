// Stand-in for the IDE platform's LanguageConsoleView: a console with an input editor.
package com.intellij.execution.console;

import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;

import javax.swing.JComponent;

public interface LanguageConsoleView extends ConsoleView {
  JComponent getPreferredFocusableComponent();

  Project getProject();

  String getTitle();

  void setTitle(String title);

  PsiFile getFile();

  VirtualFile getVirtualFile();

  EditorEx getCurrentEditor();

  EditorEx getConsoleEditor();

  Document getEditorDocument();

  EditorEx getHistoryViewer();

  Language getLanguage();

  void setLanguage(Language language);

  String getPrompt();

  ConsoleViewContentType getPromptAttributes();

  void setPromptAttributes(ConsoleViewContentType textAttributes);

  void setPrompt(String prompt);

  void setEditable(boolean editable);

  boolean isEditable();

  void setInputText(String inputText);

  void setConsoleEditorEnabled(boolean consoleEditorEnabled);

  boolean isConsoleEditorEnabled();
}
