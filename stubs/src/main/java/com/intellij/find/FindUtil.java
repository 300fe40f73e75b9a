// Stand-in for the IDE platform's FindUtil.
package com.intellij.find;

import com.intellij.openapi.project.Project;

public final class FindUtil {
  private FindUtil() {
  }

  /** Makes the given model the project's find-in-file settings. */
  public static void updateFindInFileModel(Project project, FindModel with, boolean saveFindString) {
    FindModel model = FindManager.getInstance(project).getFindInFileModel();
    if (model != with) model.copyFrom(with);
  }
}
