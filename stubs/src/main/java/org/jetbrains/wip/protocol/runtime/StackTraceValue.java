// Stand-in for the debugger library's protocol StackTraceValue: a console message's or exception's stack.
package org.jetbrains.wip.protocol.runtime;

import java.util.List;

public interface StackTraceValue {
  List<CallFrameValue> callFrames();

  String getDescription();

  StackTraceValue getParent();
}
