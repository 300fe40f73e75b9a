/*
 * A read-only in-memory file holding a debugged script's text, with its file type taken from the
 * script URL. setContent ignores identical text; otherwise, when events are requested, it asks the
 * document manager on the EDT to reload the file so open documents show the new text.
 */
package com.jetbrains.javascript.debugger.scripts;

import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.CharsetToolkit;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.ui.AppUIUtil;
import com.intellij.util.LocalTimeCounter;

import org.jetbrains.annotations.NotNull;

public final class VmScriptFile extends LightVirtualFile {
  private final ScriptInfo script;

  public VmScriptFile(@NotNull ScriptInfo script, @NotNull String contents) {
    // The name is the decoded URL without parameters, cut to 50 characters by trimming its middle.
    super(StringUtil.trimMiddle(script.getUrl().trimParameters().toDecodedForm(), 50), Scripts.getFileType(script.getUrl()), contents, CharsetToolkit.UTF8_CHARSET, LocalTimeCounter.currentTime());

    this.script = script;
    setWritable(false);
  }

  @Override
  public void setContent(Object requestor, CharSequence content, boolean fireEvent) {
    if (content.equals(getContent())) {
      return;
    }

    super.setContent(requestor, content, fireEvent);

    if (fireEvent) {
      AppUIUtil.invokeOnEdt(new Runnable() {
        @Override
        public void run() {
          FileDocumentManager.getInstance().reloadFiles(new VirtualFile[]{VmScriptFile.this});
        }
      });
    }
  }

  @NotNull
  public ScriptInfo getScript() {
    return script;
  }

  public boolean isLoaded() {
    // Empty content counts as not loaded, so a script whose real source is empty also reports
    // false.
    return getContent().length() > 0;
  }
}
