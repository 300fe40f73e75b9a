package com.jetbrains.javascript.debugger.scripts;

import com.intellij.javascript.debugger.JavaScriptDebugProcess;
import com.intellij.javascript.debugger.scripts.ScriptsKt;
import com.intellij.javascript.debugger.scripts.VmScriptInfo;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.PlainTextFileType;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Consumer;
import com.intellij.util.PathUtilRt;
import com.intellij.util.Url;
import com.jetbrains.javascript.debugger.sourcemap.SourceMap;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Files of scripts that have no local copy: one VM file per URL, filled with the script's source from the VM.
 */
public final class Scripts {
  private static final ConcurrentHashMap<Url, VmScriptFile> VM_FILES = new ConcurrentHashMap<Url, VmScriptFile>();

  private Scripts() {
  }

  /**
   * The file of a source of the script's map whose text the map holds (the one a pause there shows); else the script's
   * VM file for the URL, whose text is downloaded when it is opened; null for the script's own local URL.
   */
  @Nullable
  public static VirtualFile findRemoteFile(@NotNull ScriptInfo script, @NotNull Url url) {
    SourceMap map = script.getSourceMap();
    int index = map == null ? -1 : Arrays.asList(map.getSources()).indexOf(url);
    String content = index < 0 || map.getSourcesContent() == null ? null : map.getSourcesContent().get(index);
    if (content != null) {
      return ScriptsKt.createVmFile(url, ((VmScriptInfo)script).getScript(), content, index);
    }
    if (index < 0 && url.isInLocalFileSystem()) {
      return null;
    }
    VmScriptFile file = VM_FILES.get(url);
    if (file == null || !file.getScript().equals(script)) {
      VM_FILES.put(url, file = new VmScriptFile(script, ""));
    }
    return file;
  }

  @NotNull
  public static AsyncResult<VirtualFile> ensureDownloaded(@NotNull final VmScriptFile file, @NotNull JavaScriptDebugProcess<?> process) {
    final AsyncResult<VirtualFile> result = new AsyncResult<VirtualFile>();
    if (file.isLoaded()) {
      return result.setDone(file);
    }
    final AsyncResult<String> source = process.getActualSource(file.getScript());
    source.doWhenDone(new Consumer<String>() {
      @Override
      public void consume(String text) {
        file.setContent(null, text, true);
        result.setDone(file);
      }
    });
    source.doWhenRejected(new Runnable() {
      @Override
      public void run() {
        result.setRejected();
      }
    });
    return result;
  }

  /** The type by the URL's file name; JavaScript when the name says nothing. */
  @NotNull
  public static FileType getFileType(@NotNull Url url) {
    FileType type = FileTypeManager.getInstance().getFileTypeByFileName(PathUtilRt.getFileName(url.getPath()));
    return type == null || type instanceof PlainTextFileType ? JavaScriptFileType.INSTANCE : type;
  }

  /** The file holding the script's generated text: its local file, else its VM file filled from the VM. */
  @NotNull
  public static AsyncResult<VirtualFile> getResolvedFile(@NotNull ScriptInfo script, @NotNull JavaScriptDebugProcess<?> process) {
    VirtualFile file = process.findFile(script);
    return file != null ? new AsyncResult.Done<VirtualFile>(file) : createByUrlOrVmSource(script, process);
  }

  @NotNull
  public static AsyncResult<VirtualFile> createByUrlOrVmSource(@NotNull ScriptInfo script, @NotNull JavaScriptDebugProcess<?> process) {
    VirtualFile file = findRemoteFile(script, script.getUrl());
    if (file == null) {
      file = new VmScriptFile(script, "");
    }
    return ensureDownloaded((VmScriptFile)file, process);
  }
}
