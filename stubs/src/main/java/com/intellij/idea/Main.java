// The stand-in IDE's start: loads the plug-in descriptors on the class path, opens the given folder as a
// project, runs the startup activities, prints every loaded extension point, extension, service and
// action by id and class, and exits.
package com.intellij.idea;

import com.intellij.ide.plugins.PluginRegistry;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectManager;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

public final class Main {
  private Main() {
  }

  /**
   * Unlike the platform's Main, which starts the IDE, this needs exactly one existing project
   * folder; it exits with 2 on bad usage and with 1 if anything failed to load.
   */
  public static void main(String[] args) {
    if (args.length != 1 || !Files.isDirectory(Path.of(args[0]))) {
      System.err.println("usage: Main <project folder>");
      System.exit(2);
    }
    int failures = start(Path.of(args[0]), System.out);
    System.exit(failures == 0 ? 0 : 1);
  }

  /** Loads the plug-in and the project and prints what was loaded; returns the count of what failed to load. */
  public static int start(Path folder, PrintStream out) {
    PluginRegistry registry = PluginRegistry.getInstance();
    out.println("plugins " + registry.pluginIds);
    Project project = ProjectManager.getInstance().loadAndOpenProject(folder);
    out.println("project " + project.getName() + " " + project.getBasePath());
    int failures = 0;
    for (PluginRegistry.ExtensionPointDecl point : registry.extensionPoints.values()) {
      out.println("extension point " + point.name() + " " + (point.beanClass() != null ? point.beanClass() : point.interfaceClass()));
    }
    for (Map.Entry<String, List<PluginRegistry.ExtensionDecl>> entry : registry.extensions.entrySet()) {
      for (PluginRegistry.ExtensionDecl decl : entry.getValue()) {
        String id = decl.attributes().getOrDefault("id", entry.getKey());
        try {
          Object instance = registry.getInstance(decl);
          out.println("extension " + entry.getKey() + " " + id + " " + (instance == decl ? "-" : instance.getClass().getName()));
        }
        catch (RuntimeException | LinkageError e) {
          failures++;
          out.println("extension " + entry.getKey() + " " + id + " FAILED " + e);
        }
      }
    }
    for (PluginRegistry.ServiceDecl service : registry.services) {
      try {
        Class<?> type = PluginRegistry.loadClass(service.interfaceClass());
        Object instance = service.project() ? project.getService(type) : ApplicationManager.getApplication().getService(type);
        out.println((service.project() ? "project service " : "service ") + service.interfaceClass() + " " + instance.getClass().getName());
      }
      catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
        failures++;
        out.println("service " + service.interfaceClass() + " FAILED " + e);
      }
    }
    for (PluginRegistry.ActionDecl decl : registry.actions.values()) {
      try {
        // A declaration without a class is printed as "-" and never looked up, so it cannot count
        // as a failure.
        AnAction action = decl.className() == null ? null : ActionManager.getInstance().getAction(decl.id());
        out.println((decl.group() ? "group " : "action ") + decl.id() + " " + (action == null ? "-" : action.getClass().getName()));
      }
      catch (RuntimeException | LinkageError e) {
        failures++;
        out.println("action " + decl.id() + " FAILED " + e);
      }
    }
    ProjectManager.getInstance().closeAndDispose(project);
    return failures;
  }
}
