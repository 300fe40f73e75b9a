// Stand-in for the IDE platform's SameHeightPanel.
package com.intellij.execution.testframework.ui;

import javax.swing.JComponent;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.Dimension;

/** Holds a component at the height of another one. */
public class SameHeightPanel extends JPanel {
  private final JComponent myReference;

  private SameHeightPanel(JComponent component, JComponent reference) {
    super(new BorderLayout());
    myReference = reference;
    add(component, BorderLayout.CENTER);
  }

  public static JComponent wrap(JComponent component, JComponent reference) {
    return new SameHeightPanel(component, reference);
  }

  @Override
  public Dimension getPreferredSize() {
    Dimension size = super.getPreferredSize();
    return new Dimension(size.width, Math.max(size.height, myReference.getPreferredSize().height));
  }
}
