// Stand-in for the IDE platform's PopupHandler: a context menu of a group's actions on a component.
package com.intellij.ui;

import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

public final class PopupHandler {
  /**
   * actionManager is ignored; every child becomes one flat menu item, without the platform's
   * submenus or separators.
   */
  public static void installUnknownPopupHandler(JComponent component, ActionGroup group, ActionManager actionManager) {
    component.addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        if (!e.isPopupTrigger()) {
          return;
        }
        JPopupMenu menu = new JPopupMenu();
        for (AnAction action : group.getChildActionsOrStubs()) {
          AnActionEvent event = AnActionEvent.createFromAnAction(action, e, "popup", com.intellij.openapi.actionSystem.DataContext.EMPTY_CONTEXT);
          action.update(event);
          JMenuItem item = menu.add(action.getTemplatePresentation().getText());
          item.setEnabled(event.getPresentation().isEnabled());
          item.addActionListener(a -> action.actionPerformed(event));
        }
        menu.show(component, e.getX(), e.getY());
      }
    });
  }
}
