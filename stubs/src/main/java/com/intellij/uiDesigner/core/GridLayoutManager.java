// Stand-in for the UI designer runtime's GridLayoutManager, laid out by Swing's GridBagLayout.
package com.intellij.uiDesigner.core;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

public class GridLayoutManager extends GridBagLayout {
  private final int hGap;
  private final int vGap;

  /**
   * Row and column counts, the margin and both same-size flags are ignored here, while the UI
   * designer's manager fixes the grid to those counts and applies the margin.
   */
  public GridLayoutManager(int rowCount, int columnCount, Insets margin, int hGap, int vGap, boolean sameSizeHorizontally, boolean sameSizeVertically) {
    this.hGap = Math.max(hGap, 0);
    this.vGap = Math.max(vGap, 0);
  }

  @Override
  public void addLayoutComponent(Component comp, Object constraints) {
    if (!(constraints instanceof GridConstraints c)) {
      super.addLayoutComponent(comp, constraints);
      return;
    }
    GridBagConstraints g = new GridBagConstraints();
    g.gridx = c.column;
    g.gridy = c.row;
    g.gridwidth = c.colSpan;
    g.gridheight = c.rowSpan;
    g.weightx = (c.hSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 ? 1 : 0;
    g.weighty = (c.vSizePolicy & GridConstraints.SIZEPOLICY_WANT_GROW) != 0 || c.fill == GridConstraints.FILL_BOTH ? 1 : 0;
    g.fill = switch (c.fill) {
      case GridConstraints.FILL_HORIZONTAL -> GridBagConstraints.HORIZONTAL;
      case GridConstraints.FILL_VERTICAL -> GridBagConstraints.VERTICAL;
      case GridConstraints.FILL_BOTH -> GridBagConstraints.BOTH;
      default -> GridBagConstraints.NONE;
    };
    g.anchor = (c.anchor & GridConstraints.ANCHOR_WEST) != 0 ? GridBagConstraints.WEST : GridBagConstraints.CENTER;
    g.insets = new Insets(0, c.indent * 10, vGap, hGap);
    if (c.preferredSize != null && c.preferredSize.width > 0) {
      g.ipadx = Math.max(0, c.preferredSize.width - comp.getPreferredSize().width);
    }
    super.addLayoutComponent(comp, g);
  }
}
