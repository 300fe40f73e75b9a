// Stand-in for the IDE platform's CompletionParameters.
package com.intellij.codeInsight.completion;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

public class CompletionParameters {
  private final PsiElement myPosition;
  private final PsiFile myOriginalFile;
  private final CompletionType myType;
  private final int myOffset;
  private final Editor myEditor;
  private final PsiElement myOriginalPosition;

  public CompletionParameters(PsiElement position, PsiFile originalFile, CompletionType type, int offset, Editor editor,
                              PsiElement originalPosition) {
    myPosition = position;
    myOriginalFile = originalFile;
    myType = type;
    myOffset = offset;
    myEditor = editor;
    myOriginalPosition = originalPosition;
  }

  public PsiElement getPosition() {
    return myPosition;
  }

  public PsiFile getOriginalFile() {
    return myOriginalFile;
  }

  public CompletionType getCompletionType() {
    return myType;
  }

  public int getOffset() {
    return myOffset;
  }

  public Editor getEditor() {
    return myEditor;
  }

  /**
   * Returns the constructor's value; the platform looks it up in the original file at the
   * position's start offset.
   */
  public PsiElement getOriginalPosition() {
    return myOriginalPosition;
  }
}
