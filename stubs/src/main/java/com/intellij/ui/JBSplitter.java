// Stand-in for the IDE platform's JBSplitter: a Swing split pane.
package com.intellij.ui;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

public class JBSplitter extends JSplitPane {
  private String proportionKey;

  public JBSplitter() {
    super(HORIZONTAL_SPLIT);
    setResizeWeight(0.5);
  }

  /**
   * Only stored; unlike the platform, no proportion is saved under it.
   */
  public void setSplitterProportionKey(String key) {
    proportionKey = key;
  }

  public void setFirstComponent(JComponent component) {
    setLeftComponent(component);
  }

  public void setSecondComponent(JComponent component) {
    setRightComponent(component);
  }
}
