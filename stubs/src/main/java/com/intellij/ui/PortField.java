// Stand-in for the IDE platform's PortField: a spinner of port numbers.
package com.intellij.ui;

import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

public class PortField extends JSpinner {
  public PortField(int value) {
    super(new SpinnerNumberModel(value, 0, 65535, 1));
  }

  public PortField() {
    super(new SpinnerNumberModel(0, 0, 65535, 1));
  }

  public void setMin(int min) {
    ((SpinnerNumberModel)getModel()).setMinimum(min);
  }

  public int getNumber() {
    return ((Number)getValue()).intValue();
  }

  public void setNumber(int number) {
    setValue(number);
  }
}
