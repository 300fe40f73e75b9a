/*
 * Editor for a VmScriptFile whose text must come from a running debugger. The constructor shows a
 * loading panel and asks each JavaScript debug process for the script's source. It downloads
 * through the first process that does not reject the request, then embeds an ordinary text editor
 * for the downloaded file inside the panel. Until that happens textEditor is null, so focus,
 * selection, notification and disposal all check it. isValid becomes false when no process accepts
 * the script or the download is rejected.
 */
package com.jetbrains.javascript.debugger.scripts;

import com.intellij.javascript.debugger.JavaScriptDebugProcess;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.fileEditor.impl.BaseRemoteFileEditor;
import com.intellij.openapi.fileEditor.impl.text.TextEditorProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.components.JBLoadingPanel;
import com.intellij.util.ui.UIUtil;
import com.intellij.xdebugger.XDebuggerManager;

import java.awt.BorderLayout;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class VmFileEditor extends BaseRemoteFileEditor {
  private TextEditor textEditor;

  private final JBLoadingPanel loadingPanel;
  /**
   * Volatile because the asynchronous download callbacks may write it while other threads read it.
   */
  private volatile boolean isValid = true;

  @Override
  @NotNull
  public JComponent getComponent() {
    return loadingPanel;
  }

  public VmFileEditor(@NotNull Project project, @NotNull VmScriptFile file) {
    super(project);

    loadingPanel = new JBLoadingPanel(new BorderLayout(), this, 300);
    loadingPanel.startLoading();

    // getActualSource is used here only as a probe; the return after the first non-rejected result
    // ensures that only one download starts.
    for (JavaScriptDebugProcess<?> process : XDebuggerManager.getInstance(project).getDebugProcesses(JavaScriptDebugProcess.class)) {
      AsyncResult<String> result = process.getActualSource(file.getScript());
      if (!result.isRejected()) {
        download(file, process);
        return;
      }
    }

    // No process could supply the source, so loading stops and the editor reports itself invalid.
    loadingPanel.stopLoading();
    isValid = false;
  }

  private void download(@NotNull VmScriptFile file, @NotNull JavaScriptDebugProcess<?> process) {
    // On success the text editor is created on the EDT. Any navigation requested while loading is
    // applied, property changes are forwarded to this editor, and the editor's component is added
    // to the panel. doWhenProcessed stops the spinner on success or failure alike.
    Scripts
      .ensureDownloaded(file, process)
      .doWhenDone(new ConsumerOnEdt<VirtualFile>(myProject) {
        @Override
        public void consume(@NotNull Project project, VirtualFile file) {
          textEditor = (TextEditor)TextEditorProvider.getInstance().createEditor(project, file);
          checkPendingNavigable();
          textEditor.addPropertyChangeListener(VmFileEditor.this);
          loadingPanel.add(textEditor.getComponent());
        }
      })
      .doWhenProcessed(new Runnable() {
        @Override
        public void run() {
          loadingPanel.stopLoading();
        }
      })
      .doWhenRejected(new Runnable() {
        @Override
        public void run() {
          isValid = false;
        }
      });
  }

  @Override
  public boolean isValid() {
    return isValid;
  }

  @Override
  @Nullable
  public JComponent getPreferredFocusedComponent() {
    return textEditor == null ? loadingPanel : textEditor.getPreferredFocusedComponent();
  }

  @Override
  @NotNull
  public String getName() {
    return "Vm";
  }

  @Override
  public void selectNotify() {
    // Deferred to the EDT, where textEditor is assigned, so a download that completes later is
    // seen consistently.
    UIUtil.invokeLaterIfNeeded(new Runnable() {
      @Override
      public void run() {
        if (textEditor != null) {
          textEditor.selectNotify();
        }
      }
    });
  }

  @Override
  public void deselectNotify() {
    UIUtil.invokeLaterIfNeeded(new Runnable() {
      @Override
      public void run() {
        if (textEditor != null) {
          textEditor.deselectNotify();
        }
      }
    });
  }

  @Nullable
  @Override
  protected TextEditor getTextEditor() {
    return textEditor;
  }

  @Override
  public void dispose() {
    super.dispose();
    // The embedded editor exists only after a successful download, hence the null check.
    if (textEditor != null) {
      Disposer.dispose(textEditor);
    }
  }
}
