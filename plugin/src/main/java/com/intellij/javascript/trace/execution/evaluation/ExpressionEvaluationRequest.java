/*
 * Captures where completion runs and what it asks about: the file path and text offset of a PSI
 * position, the expression text and the dot flag. It is kept as an immutable value that the
 * session later serializes for the traced program.
 */
package com.intellij.javascript.trace.execution.evaluation;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/**
 * Asks the traced program for the properties of an expression's value, in the file where completion runs.
 */
public class ExpressionEvaluationRequest {
  private final String myFilePath;
  private final int myOffset;
  private final String myExpression;
  private final boolean myIsDot;

  private ExpressionEvaluationRequest(String filePath, int offset, String expression, boolean isDot) {
    myFilePath = filePath;
    myOffset = offset;
    myExpression = expression;
    myIsDot = isDot;
  }

  public static ExpressionEvaluationRequest createAutocompletePropertiesRequest(PsiElement position, String expression, boolean isDot) {
    PsiFile file = position.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    // When the element has no containing file, or that file has no virtual file, the path becomes
    // an empty string rather than null.
    return new ExpressionEvaluationRequest(virtualFile == null ? "" : virtualFile.getPath(), position.getTextOffset(), expression, isDot);
  }

  public String getFilePath() {
    return myFilePath;
  }

  public int getOffset() {
    return myOffset;
  }

  public String getExpression() {
    return myExpression;
  }

  public boolean isDot() {
    return myIsDot;
  }
}
