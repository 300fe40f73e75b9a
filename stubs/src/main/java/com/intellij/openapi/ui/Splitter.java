// Stand-in for the IDE platform's Splitter.
package com.intellij.openapi.ui;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

/** Two components side by side, split at a proportion. */
public class Splitter extends JSplitPane {
  private float myProportion = 0.5f;

  public Splitter() {
    super(HORIZONTAL_SPLIT);
    setResizeWeight(myProportion);
  }

  public void setFirstComponent(JComponent component) {
    setLeftComponent(component);
  }

  public void setSecondComponent(JComponent component) {
    setRightComponent(component);
  }

  /**
   * The flag is ignored here; the platform's Splitter uses it in its layout.
   */
  public void setHonorComponentsMinimumSize(boolean honor) {
  }

  public void setProportion(float proportion) {
    myProportion = proportion;
    setResizeWeight(proportion);
    setDividerLocation((double)proportion);
  }

  public float getProportion() {
    return myProportion;
  }

  public void dispose() {
    removeAll();
  }
}
