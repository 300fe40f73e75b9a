// Stand-in for the IDE platform's FindManager: the project's find-in-file settings.
package com.intellij.find;

import com.intellij.openapi.project.Project;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds only a find-in-file model per project, weakly keyed.
 */
public class FindManager {
  private static final Map<Project, FindManager> managers = new WeakHashMap<>();
  private final FindModel findInFileModel = new FindModel();

  public static synchronized FindManager getInstance(Project project) {
    return managers.computeIfAbsent(project, p -> new FindManager());
  }

  public FindModel getFindInFileModel() {
    return findInFileModel;
  }
}
