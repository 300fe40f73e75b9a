// Stand-in for the IDE platform's ProjectManager: opens real folders as projects.
package com.intellij.openapi.project;

import com.intellij.conversion.ConversionService;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.impl.ProjectImpl;
import com.intellij.openapi.startup.StartupManager;
import com.intellij.openapi.util.Disposer;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ProjectManager {
  private static final ProjectManager INSTANCE = new ProjectManager();
  private final List<Project> openProjects = new CopyOnWriteArrayList<>();

  public static ProjectManager getInstance() {
    return INSTANCE;
  }

  public Project[] getOpenProjects() {
    return openProjects.toArray(new Project[0]);
  }

  /** Converts the project's settings where a converter asks for it, opens the folder as a project and runs the startup activities. */
  public Project loadAndOpenProject(Path folder) {
    try {
      ConversionService.convert(folder);
    }
    catch (IOException e) {
      Logger.getInstance(ProjectManager.class).warn("Cannot convert " + folder + ": " + e);
    }
    Project project = new ProjectImpl(folder);
    openProjects.add(project);
    StartupManager.getInstance(project).runStartupActivities();
    return project;
  }

  public void closeAndDispose(Project project) {
    openProjects.remove(project);
    Disposer.dispose(project);
  }

  public Project getDefaultProject() {
    return openProjects.isEmpty() ? null : openProjects.get(0);
  }
}
