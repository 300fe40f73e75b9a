/*
 * A vertical Swing panel has one check box per message level and a Reset button. Clicking any box
 * calls filtersChanged on every listener, and Reset calls filtersResetRequested without touching
 * the boxes itself. reset(settings) copies the settings into the boxes, and the isShow getters
 * read the boxes live, so the form holds no state of its own.
 */
package com.intellij.javascript.debugger.console;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The console's filter popup: one check box per message level, and a reset button. */
public class WebConsoleFilterForm {
  public interface FilterListener {
    void filtersChanged();

    void filtersResetRequested();
  }

  private final JPanel mainPanel = new JPanel();
  private final JCheckBox errors = new JCheckBox("Errors");
  private final JCheckBox warnings = new JCheckBox("Warnings");
  private final JCheckBox info = new JCheckBox("Info");
  private final JCheckBox log = new JCheckBox("Log");
  private final JCheckBox debug = new JCheckBox("Debug");
  private final JCheckBox network = new JCheckBox("Network");
  private final JButton reset = new JButton("Reset");
  /**
   * Copy-on-write, so a listener added while listeners are being notified does not disturb the
   * iteration.
   */
  private final List<FilterListener> listeners = new CopyOnWriteArrayList<>();

  public WebConsoleFilterForm() {
    mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.Y_AXIS));
    for (JCheckBox box : new JCheckBox[]{errors, warnings, info, log, debug, network}) {
      mainPanel.add(box);
      // Action events fire only on user clicks, not on setSelected, so reset(settings) does not
      // trigger filtersChanged.
      box.addActionListener(e -> listeners.forEach(FilterListener::filtersChanged));
    }
    mainPanel.add(reset);
    // The listener is expected to reload the settings and call reset(settings); the form does not
    // change its boxes here.
    reset.addActionListener(e -> listeners.forEach(FilterListener::filtersResetRequested));
  }

  public void reset(WebConsoleViewSettings settings) {
    errors.setSelected(settings.getShowErrors());
    warnings.setSelected(settings.getShowWarnings());
    info.setSelected(settings.getShowInfo());
    log.setSelected(settings.getShowLog());
    debug.setSelected(settings.getShowDebug());
    network.setSelected(settings.getShowNetwork());
  }

  public void addListener(FilterListener listener) {
    listeners.add(listener);
  }

  public JPanel getMainPanel() {
    return mainPanel;
  }

  public boolean isShowErrors() {
    return errors.isSelected();
  }

  public boolean isShowWarnings() {
    return warnings.isSelected();
  }

  public boolean isShowInfo() {
    return info.isSelected();
  }

  public boolean isShowLog() {
    return log.isSelected();
  }

  public boolean isShowDebug() {
    return debug.isSelected();
  }

  public boolean isShowNetwork() {
    return network.isSelected();
  }

  /** The check boxes, for the page's filter toggles. */
  JCheckBox[] getCheckBoxes() {
    // A new array is built on each call, in the same order the boxes were added to the panel.
    return new JCheckBox[]{errors, warnings, info, log, debug, network};
  }
}
