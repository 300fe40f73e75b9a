/*
 * Builds the toolbar above the stack tree. Each action works on whatever stack tree the context
 * shows at click time, and does nothing when there is none.
 */
package com.intellij.javascript.trace.execution;

import com.intellij.javascript.trace.execution.common.TraceContext;
import com.intellij.javascript.trace.execution.stack.StackTree;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTree;
import java.awt.FlowLayout;

/**
 * Above the stack tree: expand or collapse all calls, and go to the next match of the last search.
 */
public class StackToolbarPanel extends JPanel {
  public StackToolbarPanel(TraceContext context) {
    super(new FlowLayout(FlowLayout.LEFT, 2, 2));
    JButton expand = new JButton("Expand All");
    expand.addActionListener(e -> {
      StackTree tree = context.getCurrentStackTree();
      // The loop re-reads getRowCount on each pass, so rows revealed by expanding a node are
      // reached and expanded as well.
      for (int row = 0; tree != null && row < tree.getRowCount(); row++) tree.expandRow(row);
    });
    add(expand);
    JButton collapse = new JButton("Collapse All");
    collapse.addActionListener(e -> {
      JTree tree = context.getCurrentStackTree();
      // Collapsing goes from the last row up, so the indices of rows not yet visited stay valid.
      // With no tree the start index is -1, and the loop does not run.
      for (int row = tree == null ? -1 : tree.getRowCount() - 1; row >= 0; row--) tree.collapseRow(row);
    });
    add(collapse);
    JButton nextMatch = new JButton("Next Match");
    nextMatch.addActionListener(e -> context.getTraceSearch().next());
    add(nextMatch);
  }
}
