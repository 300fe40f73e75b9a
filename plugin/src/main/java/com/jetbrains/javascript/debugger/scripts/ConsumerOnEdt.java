/*
 * Runs a consumer's work on the event dispatch thread, and only while the project is open. A value
 * that arrives on another thread is reposted through invokeLaterIfProjectAlive. A value that
 * arrives after disposal is dropped.
 */
package com.jetbrains.javascript.debugger.scripts;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.ui.AppUIUtil;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;

public abstract class ConsumerOnEdt<T> implements Consumer<T> {
  private final Project project;

  protected ConsumerOnEdt(@NotNull Project project) {
    this.project = project;
  }

  protected abstract void consume(@NotNull Project project, T value);

  @Override
  public final void consume(final T t) {
    if (project.isDisposed()) {
      return;
    }

    // On the dispatch thread the subclass runs at once, before this call returns.
    if (ApplicationManager.getApplication().isDispatchThread()) {
      consume(project, t);
    }
    else {
      AppUIUtil.invokeLaterIfProjectAlive(project, new Runnable() {
        @Override
        public void run() {
          consume(project, t);
        }
      });
    }
  }
}
