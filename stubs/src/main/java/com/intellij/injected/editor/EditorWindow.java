// Stand-in for the IDE platform's EditorWindow: an editor over injected code.
package com.intellij.injected.editor;

import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.psi.PsiFile;

public interface EditorWindow extends EditorEx {
  PsiFile getInjectedFile();
}
