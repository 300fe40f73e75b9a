// Stand-in for the IDE platform's ComponentPopupBuilder.
package com.intellij.openapi.ui.popup;

import com.intellij.openapi.project.Project;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JScrollPane;

/** Builds a popup shown as an undecorated-or-titled window holding the component. */
public class ComponentPopupBuilder {
  private final JComponent myContent;
  private final JComponent myFocused;
  private String myTitle;
  private boolean myMovable;
  private boolean myRequestFocus;

  ComponentPopupBuilder(JComponent content, JComponent focused) {
    myContent = content;
    myFocused = focused;
  }

  /**
   * The project is ignored here, while the platform's builder keeps it for the popup.
   */
  public ComponentPopupBuilder setProject(Project project) {
    return this;
  }

  public ComponentPopupBuilder setTitle(String title) {
    myTitle = title;
    return this;
  }

  public ComponentPopupBuilder setMovable(boolean movable) {
    myMovable = movable;
    return this;
  }

  public ComponentPopupBuilder setRequestFocus(boolean requestFocus) {
    myRequestFocus = requestFocus;
    return this;
  }

  public JBPopup createPopup() {
    return new JBPopup() {
      private JDialog myDialog;

      @Override
      public void show(com.intellij.ui.awt.RelativePoint point) {
        myDialog = new JDialog();
        myDialog.setTitle(myTitle);
        myDialog.setUndecorated(myTitle == null && !myMovable);
        myDialog.getContentPane().add(new JScrollPane(myContent));
        myDialog.pack();
        myDialog.setLocation(point.getScreenPoint());
        myDialog.setVisible(true);
        if (myRequestFocus && myFocused != null) myFocused.requestFocusInWindow();
      }

      @Override
      public boolean isVisible() {
        return myDialog != null && myDialog.isVisible();
      }

      @Override
      public void cancel() {
        if (myDialog != null) myDialog.dispose();
      }

      @Override
      public void dispose() {
        cancel();
      }
    };
  }
}
