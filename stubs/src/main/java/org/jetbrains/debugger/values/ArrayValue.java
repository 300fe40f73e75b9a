// Stand-in for the debugger library's ArrayValue.
package org.jetbrains.debugger.values;

import com.intellij.openapi.util.ActionCallback;
import org.jetbrains.debugger.Variable;

import java.util.List;

public interface ArrayValue extends ObjectValue {
  int getLength();

  // The older shape: elements handed to a consumer in ranges.
  default ActionCallback getVariables(int from, int to, int bucketThreshold, IndexedVariablesConsumer consumer) {
    return new ActionCallback().setRejected();
  }

  abstract class IndexedVariablesConsumer {
    public void consumeRanges(int[] ranges) {
    }

    public abstract void consumeVariables(List<Variable> variables);

    public boolean isObsolete() {
      return false;
    }
  }
}
