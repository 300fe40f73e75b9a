// Stand-in for the debugger library's ArrayValue: elements handed out in ranges to a consumer.
package org.jetbrains.debugger.values;

import com.intellij.openapi.util.ActionCallback;
import org.jetbrains.debugger.Variable;

import java.util.List;

public interface ArrayValue extends ObjectValue {
  int getLength();

  ActionCallback getVariables(int from, int to, int bucketThreshold, IndexedVariablesConsumer consumer);

  abstract class IndexedVariablesConsumer {
    public void consumeRanges(int[] ranges) {
    }

    public abstract void consumeVariables(List<Variable> variables);

    public boolean isObsolete() {
      return false;
    }
  }
// Stand-in for the debugger library's ArrayValue.
package org.jetbrains.debugger.values;

public interface ArrayValue extends ObjectValue {
  int getLength();
}
