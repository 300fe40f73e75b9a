// Stand-in for the IDE platform's IconManager: loads the icon resource through the given class and
// answers a 16x16 icon that paints nothing (the stand-in has no SVG renderer); never throws.
package com.intellij.ui;

import javax.swing.Icon;
import java.awt.Component;
import java.awt.Graphics;
import java.io.IOException;
import java.io.InputStream;

public class IconManager {
  private static final IconManager INSTANCE = new IconManager();

  public static IconManager getInstance() {
    return INSTANCE;
  }

  public Icon getIcon(String path, Class<?> aClass) {
    byte[] data = null;
    try (InputStream stream = aClass.getResourceAsStream(path)) {
      if (stream != null) {
        data = stream.readAllBytes();
      }
    }
    catch (IOException ignored) {
    }
    return new ResourceIcon(path, data);
  }

  /** An icon loaded from a resource; {@link #getData()} is null when the resource is missing. */
  public static final class ResourceIcon implements Icon {
    private final String path;
    private final byte[] data;

    ResourceIcon(String path, byte[] data) {
      this.path = path;
      this.data = data;
    }

    public String getPath() {
      return path;
    }

    public byte[] getData() {
      return data;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
      return 16;
    }

    @Override
    public int getIconHeight() {
      return 16;
    }

    @Override
    public String toString() {
      return path;
    }
  }
}
