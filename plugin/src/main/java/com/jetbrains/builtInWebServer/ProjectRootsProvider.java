/*
 * Extension point for providers that map a decoded request path to a file paired with its root,
 * and that report the root of a given file; null from either method means the provider has nothing
 * to offer. resolve also receives a PairFunction from a string and a file to a file.
 */
package com.jetbrains.builtInWebServer;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PairFunction;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ProjectRootsProvider {
  @Nullable
  public abstract Pair<VirtualFile, VirtualFile> resolve(@NotNull String decodedPath,
                                                         @NotNull Project project,
                                                         @NotNull PairFunction<String, VirtualFile, VirtualFile> resolver);

  @Nullable
  public abstract VirtualFile getRoot(@NotNull VirtualFile file, @NotNull Project project);

  static final ExtensionPointName<ProjectRootsProvider> EP_NAME = ExtensionPointName.create("com.jetbrains.webServerProjectRootsProvider");
}
