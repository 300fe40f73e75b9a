// Stand-in for the Node.js plug-in's NodeDetectionUtil.
package com.intellij.javascript.nodejs;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class NodeDetectionUtil {
  /** Every executable "node" on the PATH. */
  public static List<File> listAllPossibleNodeInterpreters() {
    Set<File> result = new LinkedHashSet<>();
    String path = System.getenv("PATH");
    if (path != null) {
      for (String dir : path.split(File.pathSeparator)) {
        // Only a file named "node" is checked, so a Windows "node.exe" is not found, unlike in the
        // plug-in.
        File node = new File(dir, "node");
        if (node.isFile() && node.canExecute()) result.add(node.getAbsoluteFile());
      }
    }
    return new ArrayList<>(result);
  }
}
