// Stand-in for the IDE platform's PsiElement: a node of a file's syntax tree.
package com.intellij.psi;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

public interface PsiElement {
  PsiElement[] EMPTY_ARRAY = new PsiElement[0];

  String getText();

  TextRange getTextRange();

  default int getTextOffset() {
    return getTextRange().getStartOffset();
  }

  default int getTextLength() {
    return getTextRange().getLength();
  }

  PsiElement getParent();

  default PsiElement[] getChildren() {
    return EMPTY_ARRAY;
  }

  default PsiElement getFirstChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[0];
  }

  default PsiElement getLastChild() {
    PsiElement[] children = getChildren();
    return children.length == 0 ? null : children[children.length - 1];
  }

  default PsiElement getPrevSibling() {
    PsiElement parent = getParent();
    if (parent == null) {
      return null;
    }
    PsiElement[] siblings = parent.getChildren();
    for (int i = 1; i < siblings.length; i++) {
      if (siblings[i] == this) {
        return siblings[i - 1];
      }
    }
    return null;
  }

  default PsiElement getNextSibling() {
    PsiElement parent = getParent();
    if (parent == null) {
      return null;
    }
    PsiElement[] siblings = parent.getChildren();
    for (int i = 0; i < siblings.length - 1; i++) {
      if (siblings[i] == this) {
        return siblings[i + 1];
      }
    }
    return null;
  }

  default PsiFile getContainingFile() {
    PsiElement parent = getParent();
    return parent == null ? null : parent.getContainingFile();
  }

  /**
   * Null by default here, so elements lack a syntax node and element type unless they override it.
   */
  default ASTNode getNode() {
    return null;
  }

  default Language getLanguage() {
    PsiFile file = getContainingFile();
    return file == null || file == this ? Language.ANY : file.getLanguage();
  }

  default Project getProject() {
    PsiFile file = getContainingFile();
    return file == null || file == this ? null : file.getProject();
  }

  /**
   * True by default here, whereas the platform reports false once an element is invalidated.
   */
  default boolean isValid() {
    return true;
  }

  default boolean isPhysical() {
    return true;
  }

  default void accept(PsiElementVisitor visitor) {
    visitor.visitElement(this);
  }
}
