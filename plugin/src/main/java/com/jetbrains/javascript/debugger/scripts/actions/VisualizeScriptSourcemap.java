/*
 * Visualizes the selected script's source map with VisualizeSourceMapAction. If the debug process
 * already finds the script's raw file, the map is shown at once. Otherwise
 * Scripts.createByUrlOrVmSource supplies a file asynchronously, and the visualization is posted to
 * run later once that is done.
 */
package com.jetbrains.javascript.debugger.scripts.actions;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.AppUIUtil;
import com.intellij.util.Consumer;
import com.jetbrains.javascript.debugger.scripts.FileInfo;
import com.jetbrains.javascript.debugger.scripts.FileNode;
import com.jetbrains.javascript.debugger.scripts.ScriptInfo;
import com.jetbrains.javascript.debugger.scripts.Scripts;
import com.jetbrains.javascript.debugger.scripts.ScriptsTreeComponent;
import com.jetbrains.javascript.debugger.sourcemap.SourceMap;
import com.jetbrains.javascript.debugger.sourcemap.visualizer.actions.VisualizeSourceMapAction;

import org.jetbrains.annotations.NotNull;

public class VisualizeScriptSourcemap extends ScriptTreeActionBase {

  public VisualizeScriptSourcemap(@NotNull ScriptsTreeComponent treeComponent) {
    super(treeComponent, "Visualize sourcemap");
  }

  @Override
  protected boolean isApplicable(@NotNull FileInfo fileInfo) {
    final ScriptInfo script = fileInfo.getScript();
    // This check enables the action only for scripts that have a source map, which is why perform
    // asserts that the script is non-null.
    return script != null && script.getSourceMap() != null;
  }

  @Override
  protected void perform(@NotNull FileNode node) {
    ScriptInfo script = node.getFileInfo().getScript();
    assert script != null;
    // The map is final so the anonymous callbacks below can capture it.
    final SourceMap map = script.getSourceMap();
    // perform reads the map again instead of relying on the check in update, and returns silently
    // if it is null now.
    if (map==null) return;
    final VirtualFile scriptRawFile = treeComponent.getDebugProcess().findFile(script);
    if (scriptRawFile == null) {
      //noinspection unchecked
      Scripts.createByUrlOrVmSource(script, treeComponent.getDebugProcess()).doWhenDone(new Consumer<VirtualFile>() {
        @Override
        public void consume(final VirtualFile file) {
          // invokeLaterIfProjectAlive posts the visualization to the UI thread and skips it if the
          // project has been disposed by then.
          AppUIUtil.invokeLaterIfProjectAlive(getProject(), new Runnable() {
            @Override
            public void run() {
              VisualizeSourceMapAction.visualize(map, file, getProject());
            }
          });
        }
      });
    } else {
     VisualizeSourceMapAction.visualize(map, scriptRawFile, getProject());
    }
  }
}
