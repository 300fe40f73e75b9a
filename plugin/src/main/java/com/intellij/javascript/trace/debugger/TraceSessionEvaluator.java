package com.intellij.javascript.trace.debugger;

import com.intellij.javascript.trace.execution.common.ContextMetadata;
import com.intellij.javascript.trace.execution.common.TraceSession;
import com.intellij.javascript.trace.execution.evaluation.ExpressionEvaluationRequest;
import com.intellij.javascript.trace.execution.evaluation.ExpressionEvaluationResult;
import org.jetbrains.concurrency.AsyncPromise;
import org.jetbrains.concurrency.Promise;

/**
 * Evaluates expressions of one file in the program a trace session runs. Once the program says it does not run
 * that file, the evaluator is no longer ready.
 */
public class TraceSessionEvaluator {
  private final TraceSession mySession;
  private volatile boolean myFileNotFound;

  TraceSessionEvaluator(TraceSession session) {
    mySession = session;
  }

  public boolean isReadyToEvaluate() {
    return mySession.isRunning() && !myFileNotFound;
  }

  public Promise<ExpressionEvaluationResult> evaluateExpression(ExpressionEvaluationRequest request) {
    AsyncPromise<ExpressionEvaluationResult> promise = new AsyncPromise<>();
    mySession.evaluateExpression(request, promise::setResult);
    return promise;
  }

  public void cache(ExpressionEvaluationResult result) {
    if (result.isFileNotFound()) {
      myFileNotFound = true;
    }
  }

  public ContextMetadata getContextMetadata(String contextId) {
    return mySession.getContextMetadata(contextId);
  }
}
