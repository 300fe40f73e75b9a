/*
 * Finds an evaluator for a file by scanning the running processes for one whose trace context has
 * a running session that traced this file. Evaluators are cached on that process handler, one per
 * file URL, so later calls for the same file and process return the same evaluator and its state.
 */
package com.intellij.javascript.trace.debugger;

import com.intellij.execution.ExecutionManager;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.javascript.trace.execution.common.TraceContext;
import com.intellij.javascript.trace.execution.common.TraceSession;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.Nullable;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Finds the running trace that traced a file, for evaluating expressions of that file in the traced program.
 */
public final class ExpressionEvaluator {
  /**
   * This key holds the per-process map from a file's URL to its evaluator.
   */
  private static final Key<Map<String, TraceSessionEvaluator>> EVALUATORS = Key.create("trace.evaluators");

  private ExpressionEvaluator() {
  }

  @Nullable
  public static TraceSessionEvaluator getRemoteEvaluator(Project project, PsiFile file) {
    // A null PsiFile, or one without a virtual file, yields no evaluator.
    VirtualFile virtualFile = file == null ? null : file.getVirtualFile();
    if (virtualFile == null) {
      return null;
    }
    for (ProcessHandler handler : ExecutionManager.getInstance(project).getRunningProcesses()) {
      TraceContext context = handler.getUserData(TraceContext.KEY);
      if (context == null) {
        continue;
      }
      TraceSession session = context.getTraceSession();
      // The first running process in iteration order whose session traced the file is used.
      // Processes without a trace context are skipped.
      if (session.isRunning() && session.getRemoteTracedFile(virtualFile) != null) {
        Map<String, TraceSessionEvaluator> evaluators = handler.getUserData(EVALUATORS);
        if (evaluators == null) {
          handler.putUserData(EVALUATORS, evaluators = new ConcurrentHashMap<>());
        }
        // Two calls for the same file URL on the same handler get one shared evaluator, created on
        // the first call.
        return evaluators.computeIfAbsent(virtualFile.getUrl(), url -> new TraceSessionEvaluator(session));
      }
    }
    return null;
  }
}
