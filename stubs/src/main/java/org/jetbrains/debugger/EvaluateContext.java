// Stand-in for the debugger library's EvaluateContext.
package org.jetbrains.debugger;

import org.jetbrains.concurrency.Promise;

import java.util.Map;

public interface EvaluateContext {
  Promise<EvaluateResult> evaluate(String expression, Map<String, Object> additionalContext, boolean enableBreak);
}
