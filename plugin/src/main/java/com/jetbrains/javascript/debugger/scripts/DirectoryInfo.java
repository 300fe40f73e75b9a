/*
 * Builds a tree of script entries keyed by display name. addEntry splits each script URL with
 * splitUrl, walks or creates one DirectoryInfo per middle segment, and puts a FileInfo leaf under
 * the last segment. removeEntry walks the same segments to delete a leaf, then prunes the
 * directories this leaves empty. getChildren reads through computeAndGetChildren, which subclasses
 * override to fill the map on demand. Scripts with a "vm" scheme that are added directly are
 * stored flat under their whole path.
 */
package com.jetbrains.javascript.debugger.scripts;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.intellij.icons.AllIcons;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.PlatformIcons;
import com.intellij.util.SmartList;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.intellij.util.containers.ContainerUtil;

import gnu.trove.THashMap;
import gnu.trove.TObjectProcedure;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Directory info. Children is map name to {@link FileInfo}.
 */
class DirectoryInfo extends FileInfo {
  /**
   * Splits on both slash kinds and drops empty parts, so "/a//b/" gives ["a", "b"].
   */
  private static final Splitter PATH_SPLITTER = Splitter.on(CharMatcher.anyOf("/\\")).omitEmptyStrings();

  private static final Logger LOG = Logger.getInstance(DirectoryInfo.class);

  /**
   * Keyed by display name. The key of an inline script's leaf carries a ":line:column" suffix, so
   * several scripts from one URL can sit side by side.
   */
  protected final THashMap<String, FileInfo> children = new THashMap<String, FileInfo>();

  DirectoryInfo(@NotNull String name, @NotNull Url url) {
    this(name, url, PlatformIcons.FOLDER_ICON);
  }

  DirectoryInfo(@NotNull String name, @NotNull Url url, @NotNull Icon icon) {
    super(name, url, null);

    this.icon = icon;
  }

  @Override
  public int getWeight() {
    // A plain folder weighs 20; any other icon, such as a library folder's, gives 15.
    return icon == PlatformIcons.FOLDER_ICON ? 20 : 15;
  }

  /**
   * Hook for subclasses to fill the map before it is read; this class returns the map unchanged.
   */
  protected THashMap<String, FileInfo> computeAndGetChildren() {
    return children;
  }

  @Override
  public boolean hasChildren() {
    return !children.isEmpty();
  }

  @Override
  public boolean isFile() {
    return false;
  }

  @Nullable
  @Override
  public FileInfo getSingleChild() {
    // FileNode uses this to fold a chain of single-child directories into one label.
    return children.size() == 1 ? children.values().iterator().next() : null;
  }

  @Override
  public FileInfo[] getChildren() {
    // Goes through computeAndGetChildren rather than the field, so a lazy subclass adds its
    // pending entries first.
    THashMap<String, FileInfo> list = computeAndGetChildren();
    if (list.isEmpty()) {
      return EMPTY_ARRAY;
    }

    final List<FileInfo> result = new ArrayList<FileInfo>(list.size());
    list.forEachValue(new TObjectProcedure<FileInfo>() {
      @Override
      public boolean execute(FileInfo fileInfo) {
        result.add(fileInfo);
        return true;
      }
    });
    return result.toArray(new FileInfo[result.size()]);
  }

  @NotNull
  @Override
  public Icon getIcon() {
    Icon icon = this.icon;
    // Both constructors assign a non-null icon.
    assert icon != null;
    return icon;
  }

  public void addChild(@NotNull ScriptInfo script, @NotNull Url url) {
    // A "vm" URL is kept flat under its whole path instead of being split into folders.
    if ("vm".equals(url.getScheme())) {
      children.put(url.getPath(), new FileInfo(url.getPath(), url, script));
    }
    else {
      addEntry(script, url, this, null);
    }
  }

  public void removeChild(@NotNull Url url) {
    // A "vm" URL added through addEntry (in a group) is stored by path segments, not flat.
    if (!"vm".equals(url.getScheme()) || children.remove(url.getPath()) == null) {
      removeEntry(url, this);
    }
  }

  /**
   * A path that is not in the tree (a source-mapped script's own URL, a library script) is left alone.
   */
  private static void removeEntry(@NotNull final Url url, @NotNull DirectoryInfo child) {
    List<String> path = splitUrl(url);
    int childIndex = 0;
    // The start directory is the first parent, so an emptied top-level folder is removed from it too.
    List<DirectoryInfo> parents = new SmartList<DirectoryInfo>(child);
    while (true) {
      final String name = path.get(childIndex++);
      if (path.size() == childIndex) {
        // Inline scripts are stored as "name:line:column".
        if (child.children.remove(name) == null) {
          // When no plain key matches, the leaf may carry a ":line:column" suffix, so entries with
          // that prefix and the same URL are removed instead.
          child.children.entrySet().removeIf(e -> e.getKey().startsWith(name + ':') && e.getValue().getUrl().equals(url));
        }

        // cleanup - get rid of empty directories
        for (int i = parents.size() - 1; i >= 1; i--) {
          DirectoryInfo parent = parents.get(i);
          if (!parent.hasChildren()) {
            parents.get(i - 1).children.remove(parent.getName());
          }
        }
        break;
      }
      else {
        FileInfo next = child.children.get(name);
        // The path leaves the tree here or runs into a file, so nothing is removed.
        if (!(next instanceof DirectoryInfo)) {
          break;
        }
        child = (DirectoryInfo)next;
        parents.add(child);
      }
    }
  }

  protected static void addEntry(@NotNull ScriptInfo script, @NotNull Url url, @NotNull DirectoryInfo parent, @Nullable VirtualFile file) {
    // Directories created under a library node take the library folder icon, so the whole subtree
    // looks alike.
    Icon directoryIcon = parent.getIcon() == PlatformIcons.LIBRARY_ICON || parent.getIcon() == AllIcons.Nodes.PpLibFolder
                         ? AllIcons.Nodes.PpLibFolder : PlatformIcons.FOLDER_ICON;
    int i = 0;
    List<String> path = splitUrl(url);
    boolean notFirst = false;
    // Joins the segments seen so far with '/', which gives each new directory its own URL.
    StringBuilder urlBuilder = new StringBuilder();
    while (true) {
      String name = path.get(i);
      if (notFirst) {
        urlBuilder.append('/');
      }
      else {
        notFirst = true;
      }
      if (path.size() - 1 == i) {
        if (script.getLine() > 0 && script.getUrl() == url) {
          name += ':' + Integer.toString(script.getLine() + 1) + ':' + Integer.toString(script.getColumn() + 1);
        }
        FileInfo fileInfo = new FileInfo(name, url, script);
        if (file != null) {
          fileInfo.icon = file.getFileType().getIcon();
        }
        parent.children.put(name, fileInfo);
        break;
      }
      else {
        urlBuilder.append(name);
        FileInfo fileInfo = parent.children.get(name);
        DirectoryInfo child = fileInfo instanceof DirectoryInfo ? (DirectoryInfo)fileInfo : null;
        if (child == null) {
          String urlString = urlBuilder.toString();
          Url parsedUrl = Urls.parse(urlString, true);
          LOG.assertTrue(parsedUrl != null, urlString);
          child = new DirectoryInfo(name, parsedUrl, directoryIcon);
          // An existing file with this segment name is moved inside the new directory of the same
          // name rather than lost.
          if (fileInfo != null) {
            // we create folder in the middle of existing file
            child.children.put(name, fileInfo);
          }
          parent.children.put(name, child);
        }
        parent = child;
      }

      i++;
    }
  }

  protected static List<String> splitUrl(@NotNull Url url) {
    List<String> result;
    String path = url.getPath();
    if (path.equals("/")) {
      // we don't need empty name for root
      result = new ArrayList<String>();
      result.add(url.getScheme() + "://" + url.getAuthority());
    }
    else {
      Iterable<String> strings = PATH_SPLITTER.split(path);
      if (url.getAuthority() == null) {
        result = ContainerUtil.newArrayList(strings);
        if (result.isEmpty()) {
          LOG.error("url: " + url.toExternalForm() + ", path: " + path);
        }
        if (url.getScheme() != null) {
          result.set(0, url.getScheme() + (url.isInLocalFileSystem() ? "://" : ':') + result.get(0));
        }
      }
      else {
        result = new ArrayList<String>();
        result.add(url.getScheme() + "://" + url.getAuthority());
        ContainerUtil.addAll(result, strings);
      }
    }

    if (path.charAt(path.length() - 1) == '/' && url.getParameters() == null) {
      // path denotes a directory, name the script itself
      result.add("(program)");
    }

    // Parameters join the name unless the path ends in .js or .dart. With only the host segment
    // they form a leaf of their own; otherwise they are appended to the last segment.
    if (url.getParameters() != null && !path.endsWith(".js") && !path.endsWith(".dart")) {
      int lastIndex = result.size() - 1;
      if (lastIndex == 0 && url.getAuthority() != null) {
        result.add(url.getParameters());
      }
      else {
        // append parameters to the file name
        result.set(lastIndex, result.get(lastIndex) + url.getParameters());
      }
    }
    return result;
  }
}
