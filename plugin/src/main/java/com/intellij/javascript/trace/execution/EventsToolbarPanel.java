/*
 * Builds the toolbar row above the event tree, wiring each control straight to the trace context
 * or the console properties. Clear and Load both end in the caller's onClear runnable. Save and
 * Load hand their work to the trace session, which reports back through callbacks. Search and the
 * arrow buttons delegate to the context's search and navigator.
 */
package com.intellij.javascript.trace.execution;

import com.intellij.javascript.trace.execution.common.TraceContext;
import com.intellij.javascript.trace.execution.events.EventTree;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import java.awt.FlowLayout;

/**
 * Above the event tree: clear, save and load the trace, search calls by function name, step through events,
 * and open traces on selection.
 */
public class EventsToolbarPanel extends JPanel {
  public EventsToolbarPanel(Project project, TraceConsoleProperties properties, TraceContext context, EventTree eventTree,
                            Runnable onClear, Disposable parent) {
    super(new FlowLayout(FlowLayout.LEFT, 2, 2));
    JButton clear = new JButton("Clear");
    clear.addActionListener(e -> onClear.run());
    add(clear);
    JButton save = new JButton("Save");
    // The saved file reaches the save button's tooltip through invokeLater, so the button is only
    // touched on the event dispatch thread.
    save.addActionListener(e -> context.getTraceSession().saveTrace(file -> SwingUtilities.invokeLater(() -> save.setToolTipText(file))));
    add(save);
    JButton load = new JButton("Load");
    load.addActionListener(e -> {
      JFileChooser chooser = new JFileChooser();
      if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
        // After the session reports the loaded trace, onClear runs on the event dispatch thread.
        // If the dialog is cancelled, nothing is loaded.
        context.getTraceSession().loadTrace(chooser.getSelectedFile().getPath(), traceId -> SwingUtilities.invokeLater(onClear));
      }
    });
    add(load);
    JTextField search = new JTextField(12);
    search.setToolTipText("Find calls of a function");
    // Pressing Enter searches the trimmed text, so "  foo " searches for "foo". Blank input
    // searches for an empty string.
    search.addActionListener(e -> context.getTraceSearch().search(search.getText().trim()));
    add(search);
    JButton previous = new JButton("<");
    previous.addActionListener(e -> context.getTraceNavigator().previousEvent());
    add(previous);
    JButton next = new JButton(">");
    next.addActionListener(e -> context.getTraceNavigator().nextEvent());
    add(next);
    JCheckBox autoScroll = new JCheckBox("Open on select", properties.getAutoScrollToTrace());
    // The checkbox writes straight into the shared console properties, so the change applies to
    // everything that reads them.
    autoScroll.addActionListener(e -> properties.setAutoScrollToTrace(autoScroll.isSelected()));
    add(autoScroll);
  }
}
