package com.jetbrains.javascript.debugger;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;
import com.intellij.util.containers.ObjectIntHashMap;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Maps project files to the URLs they are served at, and such URLs back to files.
 */
public abstract class FileUrlMapper {
  public static final ExtensionPointName<FileUrlMapper> EP_NAME = ExtensionPointName.create("com.jetbrains.fileUrlMapper");

  @NotNull
  public List<Url> getUrls(@NotNull VirtualFile file, @NotNull Project project, @Nullable String currentAuthority) {
    return List.of();
  }

  @Nullable
  public VirtualFile getFile(@NotNull Url url, @NotNull Project project) {
    return null;
  }

  /** The form that names who asks; mappers answer the same for every requestor. */
  @Nullable
  public VirtualFile getFile(@NotNull Url url, @NotNull Project project, @Nullable Url requestor) {
    return getFile(url, project);
  }

  @Nullable
  public SourceResolver createSourceResolver(@NotNull VirtualFile file, @NotNull Project project) {
    return null;
  }

  public interface SourceResolver {
    /** The value that the map holds for the first of its URLs that stands for the file, or -1. */
    int resolve(@NotNull ObjectIntHashMap<Url> map, @NotNull Project project);
  }
}
