// Stand-in for the IDE's JavaScript JSLibraryManager: the project's JavaScript libraries (none are configured here).
package com.intellij.lang.javascript.library;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

public final class JSLibraryManager {
  private static final JSLibraryManager INSTANCE = new JSLibraryManager();

  public static JSLibraryManager getInstance(Project project) {
    return INSTANCE;
  }

  public ScriptingLibraryModel findLibrary(VirtualFile file) {
    return null;
  }
}
