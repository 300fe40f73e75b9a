// Stand-in for the Apache-config plug-in's ACDirective: a directive's name and arguments.
package com.intellij.lang.apacheConfig.psi;

import com.intellij.psi.PsiElement;

import java.util.List;

public interface ACDirective extends PsiElement {
  String getName();

  List<ACArgument> getArguments();
}
