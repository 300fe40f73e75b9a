// Stand-in for the debugger library's protocol CallFrameValue: one frame of a StackTraceValue.
package org.jetbrains.wip.protocol.runtime;

public interface CallFrameValue {
  String functionName();

  String scriptId();

  String url();

  int getLineNumber();

  int getColumnNumber();
}
