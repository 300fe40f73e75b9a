/*
 * A panel with two spinners that edits TraceLimits. The panel converts to and from the value
 * object without keeping one of its own.
 */
package com.intellij.javascript.trace.execution;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import java.awt.FlowLayout;

/**
 * Edits trace limits: events per stream and calls per event, 0 meaning no limit.
 */
public class TraceLimitsPanel extends JPanel {
  /**
   * Both spinners range from 0 to Integer.MAX_VALUE, so negative limits cannot be entered. Events
   * step by 100 and calls by 1000.
   */
  private final JSpinner myEventLimit = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 100));
  private final JSpinner myCallLimit = new JSpinner(new SpinnerNumberModel(0, 0, Integer.MAX_VALUE, 1000));

  public TraceLimitsPanel() {
    super(new FlowLayout(FlowLayout.LEFT, 5, 0));
    add(new JLabel("events:"));
    add(myEventLimit);
    add(new JLabel("calls per event:"));
    add(myCallLimit);
  }

  public void setEditable(boolean editable) {
    myEventLimit.setEnabled(editable);
    myCallLimit.setEnabled(editable);
  }

  public void setValue(TraceLimits limits) {
    myEventLimit.setValue(limits.getEventLimit());
    myCallLimit.setValue(limits.getCallLimit());
  }

  public TraceLimits getValue() {
    // The spinners use int-based number models, so their values come back as Integer and the casts
    // hold.
    return new TraceLimits((Integer)myEventLimit.getValue(), (Integer)myCallLimit.getValue());
  }
}
