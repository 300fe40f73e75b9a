// Stand-in for the IDE platform's DimensionService: window sizes by key, kept for the session.
package com.intellij.openapi.util;

import com.intellij.openapi.project.Project;

import java.awt.Dimension;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DimensionService {
  private static final DimensionService INSTANCE = new DimensionService();
  private final Map<String, Dimension> sizes = new ConcurrentHashMap<>();

  public static DimensionService getInstance() {
    return INSTANCE;
  }

  public Dimension getSize(String key, Project project) {
    // The project is ignored and sizes last only for this session, unlike the platform's stored
    // sizes.
    Dimension size = sizes.get(key);
    return size == null ? null : new Dimension(size);
  }

  public void setSize(String key, Dimension size) {
    sizes.put(key, new Dimension(size));
  }
}
