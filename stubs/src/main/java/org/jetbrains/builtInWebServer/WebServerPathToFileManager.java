// Stand-in for the built-in web server's WebServerPathToFileManager.
package org.jetbrains.builtInWebServer;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

/** Maps a served path "/project/relative/path" (or "/relative/path") to the file under the project's folder. */
public class WebServerPathToFileManager {
  private final Project myProject;

  private WebServerPathToFileManager(Project project) {
    myProject = project;
  }

  public static WebServerPathToFileManager getInstance(Project project) {
    // Makes a new object on each call, where the platform returns one service per project.
    return new WebServerPathToFileManager(project);
  }

  public VirtualFile findVirtualFile(String path) {
    String base = myProject.getBasePath();
    if (base == null) return null;
    String relative = path.startsWith("/") ? path.substring(1) : path;
    String prefix = myProject.getName() + "/";
    VirtualFile file = relative.startsWith(prefix) ? LocalFileSystem.getInstance().findFileByPath(base + "/" + relative.substring(prefix.length())) : null;
    return file != null ? file : LocalFileSystem.getInstance().findFileByPath(base + "/" + relative);
  }
}
