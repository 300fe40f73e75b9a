package com.jetbrains.javascript.debugger.scripts;

import com.intellij.util.Url;
import com.jetbrains.javascript.debugger.sourcemap.SourceMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A script loaded in the VM, as the scripts tree sees it. getUrl returns the same object on every call.
 */
public interface ScriptInfo {
  @NotNull
  Url getUrl();

  /** 0-based position of the script in its page (inline scripts). */
  int getLine();

  int getColumn();

  @Nullable
  SourceMap getSourceMap();
}
