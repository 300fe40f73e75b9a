package com.intellij.javascript.trace.execution;

import icons.SpyJSIcons;

import javax.swing.Icon;
import java.io.File;

public final class Utils {
  /**
   * The folder of the trace server's scripts: the "trace.server.home" system property, else the
   * stubs/trace-server folder found from the working directory up.
   */
  private static final String HOME_PROPERTY = "trace.server.home";

  private Utils() {
  }

  /**
   * The path of a trace server script. The packaged and the source forms are one folder here.
   */
  public static String getServerScriptPath(String scriptName, boolean packaged) {
    String home = System.getProperty(HOME_PROPERTY);
    if (home == null) {
      for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
        File candidate = new File(dir, "stubs/trace-server");
        if (candidate.isDirectory()) {
          home = candidate.getPath();
          break;
        }
      }
    }
    return new File(home == null ? "." : home, scriptName).getAbsolutePath();
  }

  public static boolean isNodeJsAgent(String agent) {
    return agent != null && agent.toLowerCase().startsWith("node");
  }

  public static Icon getAgentIcon(String agent) {
    return isNodeJsAgent(agent) ? SpyJSIcons.Spyjs_nodejs : SpyJSIcons.Spy_js;
  }
}
