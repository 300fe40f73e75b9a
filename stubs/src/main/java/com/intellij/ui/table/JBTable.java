// Stand-in for the IDE platform's JBTable: a table with a text shown while it is empty.
package com.intellij.ui.table;

import com.intellij.util.ui.StatusText;

import javax.swing.JTable;
import java.awt.Graphics;

public class JBTable extends JTable {
  private final StatusText emptyText = new StatusText();

  public StatusText getEmptyText() {
    return emptyText;
  }

  @Override
  protected void paintComponent(Graphics g) {
    super.paintComponent(g);
    if (getRowCount() == 0 && emptyText.getText() != null) {
      g.drawString(emptyText.getText(), 4, g.getFontMetrics().getAscent() + 2);
    }
  }
}
