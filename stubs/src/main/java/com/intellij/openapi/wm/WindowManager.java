// Stand-in for the IDE platform's WindowManager: one Swing frame per project, made on first request.
package com.intellij.openapi.wm;

import com.intellij.openapi.project.Project;

import javax.swing.JFrame;
import java.awt.GraphicsEnvironment;
import java.util.Map;
import java.util.WeakHashMap;

public class WindowManager {
  private static final WindowManager INSTANCE = new WindowManager();
  private final Map<Project, JFrame> frames = new WeakHashMap<>();

  public static WindowManager getInstance() {
    return INSTANCE;
  }

  public synchronized JFrame getFrame(Project project) {
    if (GraphicsEnvironment.isHeadless()) {
      return null;
    }
    return frames.computeIfAbsent(project, p -> {
      JFrame frame = new JFrame(p.getName());
      frame.setSize(1024, 768);
      return frame;
    });
  }
}
