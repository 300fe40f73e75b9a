// Stand-in for the IDE platform's FormBuilder.
package com.intellij.util.ui;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/** Rows of label and component in a grid bag. */
public class FormBuilder {
  private final JPanel myPanel = new JPanel(new GridBagLayout());
  private int myRow;

  public static FormBuilder createFormBuilder() {
    return new FormBuilder();
  }

  public FormBuilder addLabeledComponent(String label, JComponent component) {
    return addLabeledComponent(new JLabel(label), component, false);
  }

  public FormBuilder addLabeledComponent(JComponent label, JComponent component) {
    return addLabeledComponent(label, component, false);
  }

  /**
   * The labelOnTop argument is ignored in this stub, which always puts the label to the left of
   * the component. The platform FormBuilder puts it above the component when the argument is true.
   */
  public FormBuilder addLabeledComponent(JComponent label, JComponent component, boolean labelOnTop) {
    Insets insets = new Insets(2, 2, 2, 2);
    myPanel.add(label, new GridBagConstraints(0, myRow, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, insets, 0, 0));
    myPanel.add(component, new GridBagConstraints(1, myRow, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insets, 0, 0));
    myRow++;
    return this;
  }

  public JPanel getPanel() {
    return myPanel;
  }
}
