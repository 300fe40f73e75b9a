// Stand-in for the debugger library's protocol events: the Debugger.paused parameters with the reason kept as text
// (V8 sends reasons such as "Break on start" that the protocol client's enum lacks).
package org.jetbrains.wip;

import com.github.kklisura.cdt.protocol.types.debugger.CallFrame;

import java.util.List;
import java.util.Map;

public class WipEvents {
  public static class Paused {
    public List<CallFrame> callFrames;
    public String reason;
    public Map<String, Object> data;
    public List<String> hitBreakpoints;
  }
}
