/*
 * A shared base for actions on source-map files. update shows and enables an action only when the
 * context file has the source-map file type and a project is open. actionPerformed rechecks both,
 * decodes the file through compute, and passes a non-null map to the subclass's perform. The file
 * viewer also calls compute directly.
 */
package com.jetbrains.javascript.debugger.sourcemap.visualizer.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Function;
import com.intellij.util.LocalFileUrl;
import com.jetbrains.javascript.debugger.sourcemap.SourceMap;
import com.jetbrains.javascript.debugger.sourcemap.SourceMapDecoder;
import com.jetbrains.javascript.debugger.sourcemap.SourceMapFileType;
import com.jetbrains.javascript.debugger.sourcemap.SourceResolver;

import java.io.IOException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseSourceMapAction extends AnAction {
  /**
   * One logger, keyed on VisualizeSourceMapAction, is shared by every subclass.
   */
  protected static final Logger LOG = Logger.getInstance(VisualizeSourceMapAction.class);

  @Override
  public final void update(AnActionEvent e) {
    VirtualFile file = getSourceMapFile(e);
    boolean enabled = file != null && e.getProject() != null;
    e.getPresentation().setEnabled(enabled);
    // Outside a source map the action is hidden as well as disabled.
    e.getPresentation().setVisible(enabled);
  }

  @Nullable
  private static VirtualFile getSourceMapFile(AnActionEvent e) {
    VirtualFile file = e.getData(CommonDataKeys.VIRTUAL_FILE);
    return file != null && file.getFileType() == SourceMapFileType.INSTANCE ? file : null;
  }

  @Override
  public final void actionPerformed(AnActionEvent event) {
    final VirtualFile file = getSourceMapFile(event);
    Project project = event.getProject();
    if (file != null && project != null) {
      SourceMap map = compute(file);
      // When decoding fails, perform is never called, and the user sees only the logged error.
      if (map != null) perform(map, file, project);
    }
  }
  
  protected abstract void perform(SourceMap sourceMap, VirtualFile file, Project project);

  /**
   * Loads the file's text and decodes it, giving the decoder a resolver factory that receives the
   * map's source strings together with the map's own path. An IOException is logged and turned
   * into null, so callers must check the result.
   */
  public static SourceMap compute(@NotNull final VirtualFile file) {
    try {
      return SourceMapDecoder.decode(VfsUtilCore.loadText(file), new Function<List<String>, SourceResolver>() {
        @Override
        public SourceResolver fun(List<String> strings) {
          return new SourceResolver(strings, false, new LocalFileUrl(file.getPath()));
        }
      });
    }
    catch (IOException e) {
      LOG.error(e);
      return null;
    }
  }
}
