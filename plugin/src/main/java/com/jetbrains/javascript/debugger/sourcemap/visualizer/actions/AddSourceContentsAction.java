/*
 * An action that writes a copy of the chosen source map with each source's text embedded under
 * "sourcesContent". It runs as a cancellable background task. The map is reread as raw JSON into a
 * Map, so every other key is written back as it was. The source texts are found through the
 * already decoded SourceMap, and the result goes to a sibling file instead of overwriting the
 * original.
 */
package com.jetbrains.javascript.debugger.sourcemap.visualizer.actions;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.javascript.debugger.sourcemap.SourceMap;
import com.jetbrains.javascript.debugger.sourcemap.visualizer.SourceMapInspector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class AddSourceContentsAction extends BaseSourceMapAction {
  @Override
  protected void perform(final SourceMap sourceMap, final VirtualFile file, Project project) {
    ProgressManager.getInstance().run(new Task.Backgroundable(project, "Add sources content to " + SourceMapInspector.getFileTitle(file), true) {
      @SuppressWarnings("unchecked")
      @Override
      public void run(@NotNull ProgressIndicator indicator) {
        try {
          Gson gson = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();
          Map raw = gson.fromJson(VfsUtilCore.loadText(file), Map.class);
          // The raw "sources" list sets the array size, while the files come from the decoded
          // map's sources at the same index. Both are read in parallel by position.
          List<String> sources = (List<String>)raw.get("sources");
          String[] sourcesContent = new String[sources.size()];
          for (int i = 0; i < sources.size(); i++) {
            VirtualFile sourceFile = SourceMapInspector.getSourceFile(sourceMap.getSources()[i]);
            // A missing source trips the logged assertion and leaves a null entry at that index.
            LOG.assertTrue(sourceFile != null);
            sourcesContent[i] = sourceFile == null ? null : VfsUtilCore.loadText(sourceFile);
          }

          raw.put("sourcesContent", Arrays.asList(sourcesContent));
          String path = file.getPath();
          // The text from the last ".map" onward is replaced, so /out/app.js.map becomes
          // /out/app.js.source.map. A path with no ".map" gets the suffix appended instead.
          int index = path.lastIndexOf(".map");
          String ext = ".source.map";

          OutputStreamWriter stream = new OutputStreamWriter(new FileOutputStream(new File((index > -1 ? path.substring(0, index) : path) + ext)), CharsetToolkit.UTF8_CHARSET);
          try {
            gson.toJson(raw, stream);
          } finally {
            // The writer is closed in finally, so the file handle is released even when
            // serialization throws.
            stream.close();
          }
        }
        catch (IOException e) {
          // Read and write failures are only logged, and no exception leaves the task.
          LOG.error(e);
        }
      }
    });
  }
}
