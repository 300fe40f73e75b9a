/*
 * Brings forward the project window that owns a page URL. It asks every FileUrlMapper about each
 * open, initialized, non-default project, and the last project with a match wins. If none matches,
 * the last open project is used; with no open projects nothing happens. Focusing is deferred with
 * invokeLater and skipped once that project is disposed.
 */
package com.jetbrains.browserConnection;

import com.intellij.ide.impl.ProjectUtil;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.jetbrains.javascript.debugger.FileUrlMapper;

final class IdeService {
  private IdeService() {
  }

  public static void focusProjectWindow(String pageUrl) {
    Project[] projects = ProjectManager.getInstance().getOpenProjects();
    final Url url = Urls.newFromEncoded(pageUrl);
    Project projectToFocus = null;
    for (Project project : projects) {
      if (project.isInitialized() && !project.isDefault()) {
        for (FileUrlMapper mapper : FileUrlMapper.EP_NAME.getExtensions()) {
          if (mapper.getFile(url, project) != null) {
            projectToFocus = project;
            // The break leaves only the mapper loop, so a later matching project replaces this
            // one.
            break;
          }
        }
      }
    }

    if (projectToFocus == null) {
      if (projects.length > 0) {
        projectToFocus = projects[projects.length - 1];
      }
      else {
        return;
      }
    }

    final Project finalProjectToFocus = projectToFocus;
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      @Override
      public void run() {
        ProjectUtil.focusProjectWindow(finalProjectToFocus, true);
      }
    }, finalProjectToFocus.getDisposed());
  }
}
