/*
 * Keeps the debugger's tree of loaded scripts: a hidden root plus a few group folders created on
 * demand, each keyed by display name in the root's children map. addScript and removeScript route
 * every affected URL through suggestRootNode, which picks either the root or a group folder from
 * the URL's scheme and kind. Every change, clear included, restarts one 500 ms alarm that then
 * runs all registered listeners on the Swing thread, so a burst of additions produces a single
 * refresh. The alarm is bound to the debug process, cast to Disposable, for its lifetime.
 */
package com.jetbrains.javascript.debugger.scripts;

import com.intellij.javascript.debugger.JavaScriptDebugProcess;
import com.intellij.openapi.Disposable;
import com.intellij.util.Alarm;
import com.intellij.util.PlatformIcons;
import com.intellij.util.SingleAlarm;
import com.intellij.util.Url;
import com.intellij.util.UrlImpl;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.javascript.debugger.JsFileUtil;

import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

public class ScriptManager {
  private final DirectoryInfo root = new DirectoryInfo("<root>", new UrlImpl(""));
  private final JavaScriptDebugProcess<?> debugProcess;
  /**
   * Copy-on-write, so a listener can be added while the alarm is iterating over the list.
   */
  private final List<Runnable> listeners = ContainerUtil.createLockFreeCopyOnWriteList();
  private final SingleAlarm updateScriptsAlarm;

  public ScriptManager(JavaScriptDebugProcess<?> debugProcess) {
    this.debugProcess = debugProcess;

    // cancelAndRequest restarts this delay, so listeners run once, 500 ms after the last change in
    // a burst.
    updateScriptsAlarm = new SingleAlarm(new Runnable() {
      @Override
      public void run() {
        for (Runnable listener : listeners) {
          listener.run();
        }
      }
    }, 500, Alarm.ThreadToUse.SWING_THREAD, (Disposable)debugProcess);
  }

  public JavaScriptDebugProcess<?> getDebugProcess() {
    return debugProcess;
  }

  public void addScript(@NotNull ScriptInfo script) {
    // A source-mapped script is filed under each of its original source URLs instead of its own
    // generated URL.
    if (script.getSourceMap() == null) {
      doAddScript(script, script.getUrl());
    }
    else {
      for (Url url : script.getSourceMap().getSources()) {
        doAddScript(script, url);
      }
    }
    updateScriptsAlarm.cancelAndRequest();
  }

  private void doAddScript(@NotNull ScriptInfo script, @NotNull Url url) {
    DirectoryInfo rootForAdd = suggestRootNode(url);
    rootForAdd.addChild(script, url);
  }

  /**
   * The scheme and kind pick the group: a scheme-less non-local URL goes under "(no domain)" with
   * weight 5; "vm" under "(evaluated)" with weight 4; a special URL under "Libraries" with weight
   * 6 and the library icon; anything else lands directly under the root.
   */
  private DirectoryInfo suggestRootNode(@NotNull Url url) {
    String name;
    int weight = 5;
    Icon icon = PlatformIcons.FOLDER_ICON;
    if (url.getScheme() == null && !url.isInLocalFileSystem()) {
      name = "(no domain)";
    }
    else if ("vm".equals(url.getScheme())) {
      name = "(evaluated)";
      weight--;
    }
    else if (JsFileUtil.isSpecial(url)) {
      name = "Libraries";
      icon = PlatformIcons.LIBRARY_ICON;
      weight++;
    }
    else {
      return root;
    }

    // The first use creates the folder and caches it by name, so later URLs of the same kind reuse
    // that node.
    DirectoryInfo directoryInfo = (DirectoryInfo)root.children.get(name);
    if (directoryInfo == null) {
      directoryInfo = new LazyDirectoryInfo(name, new UrlImpl(name), icon, debugProcess, weight);
      root.children.put(name, directoryInfo);
    }
    return directoryInfo;
  }

  public void removeScript(@NotNull ScriptInfo script) {
    if (script.getSourceMap() != null) {
      for (Url url : script.getSourceMap().getSources()) {
        doRemoveScript(url);
      }
    }

    // The script's own URL is removed whether or not a source map was present.
    doRemoveScript(script.getUrl());
    updateScriptsAlarm.cancelAndRequest();
  }

  private void doRemoveScript(@NotNull Url url) {
    DirectoryInfo directory = suggestRootNode(url);
    directory.removeChild(url);
    // An emptied group folder is dropped from the root, so it reappears only when a matching URL
    // is added again; the root itself is never removed.
    if (directory != root && !directory.hasChildren()) {
      root.children.remove(directory.getName());
    }
  }

  public void addListener(@NotNull Runnable listener) {
    listeners.add(listener);
  }

  public FileInfo getRootFileInfo() {
    return root;
  }

  public void clear() {
    root.children.clear();
    updateScriptsAlarm.cancelAndRequest();
  }
}
