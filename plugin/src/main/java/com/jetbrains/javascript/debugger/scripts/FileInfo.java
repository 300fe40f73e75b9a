package com.jetbrains.javascript.debugger.scripts;

import com.intellij.util.Url;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A leaf of the scripts tree: one URL of a script. {@link DirectoryInfo} extends it for folders.
 */
public class FileInfo {
  static final FileInfo[] EMPTY_ARRAY = new FileInfo[0];

  private final String name;
  private final Url url;
  private final ScriptInfo script;
  Icon icon;

  FileInfo(@NotNull String name, @NotNull Url url, @Nullable ScriptInfo script) {
    this.name = name;
    this.url = url;
    this.script = script;
  }

  public String getName() {
    return name;
  }

  public Url getUrl() {
    return url;
  }

  @Nullable
  public ScriptInfo getScript() {
    return script;
  }

  public Icon getIcon() {
    // Leaves made without a local file show the icon of their URL's file type.
    return icon == null ? Scripts.getFileType(url).getIcon() : icon;
  }

  public int getWeight() {
    // Files sort after folders (15, 20) and groups (4-6).
    return 30;
  }

  public boolean isFile() {
    return true;
  }

  public boolean hasChildren() {
    return false;
  }

  public FileInfo[] getChildren() {
    return EMPTY_ARRAY;
  }

  @Nullable
  public FileInfo getSingleChild() {
    return null;
  }
}
