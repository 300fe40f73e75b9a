// Stand-in for the IDE platform's ToolbarDecorator: a list or table in a scroll pane with add and remove
// buttons above it.
package com.intellij.ui;

import com.intellij.util.ui.ListTableModel;

import javax.swing.*;
import java.awt.BorderLayout;
import java.awt.FlowLayout;

public final class ToolbarDecorator {
  private final JComponent component;
  private AnActionButtonRunnable addAction;

  private ToolbarDecorator(JComponent component) {
    this.component = component;
  }

  public static ToolbarDecorator createDecorator(JTable table) {
    return new ToolbarDecorator(table);
  }

  public static ToolbarDecorator createDecorator(JList<?> list) {
    return new ToolbarDecorator(list);
  }

  /**
   * A no-op: this stub never adds up or down buttons, which the platform shows unless disabled.
   */
  public ToolbarDecorator disableUpAction() {
    return this;
  }

  public ToolbarDecorator disableDownAction() {
    return this;
  }

  public ToolbarDecorator setAddAction(AnActionButtonRunnable action) {
    addAction = action;
    return this;
  }

  public JPanel createPanel() {
    // Text buttons here, where the platform shows icon actions.
    AnActionButton add = new AnActionButton("+");
    AnActionButton remove = new AnActionButton("-");
    add.addActionListener(e -> {
      if (addAction != null) {
        addAction.run(add);
      }
      else if (component instanceof JTable table && table.getModel() instanceof ListTableModel<?> model) {
        model.addRow();
      }
    });
    remove.addActionListener(e -> removeSelected());
    JPanel toolbar = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
    toolbar.add(add);
    toolbar.add(remove);
    JPanel panel = new JPanel(new BorderLayout());
    panel.add(toolbar, BorderLayout.NORTH);
    panel.add(new JScrollPane(component), BorderLayout.CENTER);
    return panel;
  }

  private void removeSelected() {
    if (component instanceof JTable table && table.getModel() instanceof ListTableModel<?> model) {
      int[] rows = table.getSelectedRows();
      for (int i = rows.length - 1; i >= 0; i--) {
        model.removeRow(rows[i]);
      }
    }
    else if (component instanceof JList<?> list && list.getModel() instanceof SortedListModel<?> model) {
      int[] rows = list.getSelectedIndices();
      for (int i = rows.length - 1; i >= 0; i--) {
        model.remove(rows[i]);
      }
    }
  }
}
