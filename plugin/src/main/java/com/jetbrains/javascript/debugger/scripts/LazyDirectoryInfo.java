/*
 * Directory whose children are filled on demand. addChild only records the script in
 * pendingScripts under a lock. computeAndGetChildren, reached from getChildren, turns every
 * pending script into tree entries and clears the map. A script whose file belongs to a JavaScript
 * library goes under a node named after that library. hasChildren and removeChild also look at
 * pending scripts, so callers get answers that match the tree even before it is built.
 */
package com.jetbrains.javascript.debugger.scripts;

import com.intellij.icons.AllIcons;
import com.intellij.javascript.debugger.JavaScriptDebugProcess;
import com.intellij.lang.javascript.library.JSLibraryManager;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.intellij.webcore.libraries.ScriptingLibraryModel;

import gnu.trove.THashMap;
import gnu.trove.TObjectObjectProcedure;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LazyDirectoryInfo extends DirectoryInfo {
  private final THashMap<Url, ScriptInfo> pendingScripts = new THashMap<Url, ScriptInfo>();

  private final JavaScriptDebugProcess<?> debugProcess;
  /**
   * Fixed weight set by the creator, used instead of the icon-based weight.
   */
  private final int weight;

  LazyDirectoryInfo(@NotNull String name, @NotNull Url url, @NotNull Icon icon, JavaScriptDebugProcess<?> debugProcess, int weight) {
    super(name, url, icon);

    this.debugProcess = debugProcess;
    this.weight = weight;
  }

  @Override
  public int getWeight() {
    return weight;
  }

  @Override
  public boolean hasChildren() {
    if (super.hasChildren()) {
      return true;
    }

    boolean isEmpty;
    synchronized (pendingScripts) {
      isEmpty = pendingScripts.isEmpty();
    }
    return !isEmpty;
  }

  @Nullable
  @Override
  public FileInfo getSingleChild() {
    // Returning null keeps FileNode from ever merging this directory with its child into one
    // label.
    return null;
  }

  @Override
  public void addChild(@NotNull ScriptInfo script, @NotNull Url url) {
    synchronized (pendingScripts) {
      pendingScripts.put(url, script);
    }
  }

  @Override
  public void removeChild(@NotNull Url url) {
    synchronized (pendingScripts) {
      // A script that is still pending has no tree entry yet, so removing it from the map is
      // enough.
      if (pendingScripts.remove(url) != null) {
        return;
      }
    }
    super.removeChild(url);
  }

  @Override
  protected THashMap<String, FileInfo> computeAndGetChildren() {
    // The lock covers the whole conversion, so an addChild that arrives meanwhile waits and is not
    // wiped out by the clear below.
    synchronized (pendingScripts) {
      if (pendingScripts.isEmpty()) {
        return children;
      }

      final JSLibraryManager jsLibraryManager = JSLibraryManager.getInstance(debugProcess.getSession().getProject());
      pendingScripts.forEachEntry(new TObjectObjectProcedure<Url, ScriptInfo>() {
        @Override
        public boolean execute(Url url, ScriptInfo script) {
          // "vm" scripts are not looked up as files.
          VirtualFile file = "vm".equals(url.getScheme()) ? null : debugProcess.findFile(url);
          DirectoryInfo parent = LazyDirectoryInfo.this;
          if (file != null) {
            ScriptingLibraryModel library = jsLibraryManager.findLibrary(file);
            if (library != null) {
              String libraryName = library.getName();
              // Reuses an existing node with the library's name, or creates and stores one on
              // first use.
              parent = (DirectoryInfo)children.get(libraryName);
              if (parent == null) {
                // todo maybe we can use library file presentation for icon ScriptingLibraryManager.getLibraryRootPresentation?
                parent = new DirectoryInfo(libraryName, Urls.newUri("specialNode", libraryName), AllIcons.Nodes.PpLibFolder);
                children.put(libraryName, parent);
              }
            }
          }

          // Library scripts go under their library node and others go directly here; the file,
          // when found, supplies the leaf's icon.
          addEntry(script, url, parent, file);
          return true;
        }
      });
      pendingScripts.clear();
    }
    return children;
  }
}
