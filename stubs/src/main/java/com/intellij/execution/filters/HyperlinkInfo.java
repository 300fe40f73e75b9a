// Stand-in for the IDE platform's HyperlinkInfo: what a console link does when clicked.
package com.intellij.execution.filters;

import com.intellij.openapi.project.Project;

@FunctionalInterface
public interface HyperlinkInfo {
  void navigate(Project project);
}
