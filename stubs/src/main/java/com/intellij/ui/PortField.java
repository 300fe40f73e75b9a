// Stand-in for the IDE platform's PortField.
package com.intellij.ui;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class PortField extends JSpinner {
  public PortField(int value) {
    super(new SpinnerNumberModel(value, 0, 65535, 1));
  }

  public int getNumber() {
    return ((Number)getValue()).intValue();
  }
}
