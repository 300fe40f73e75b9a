// Stand-in for the IDE platform's InsertionContext.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

/**
 * Only editor and file; the platform's context adds offsets.
 */
public class InsertionContext {
  private final Editor myEditor;
  private final PsiFile myFile;

  public InsertionContext(Editor editor, PsiFile file) {
    myEditor = editor;
    myFile = file;
  }

  public Editor getEditor() {
    return myEditor;
  }

  public PsiFile getFile() {
    return myFile;
  }
}
