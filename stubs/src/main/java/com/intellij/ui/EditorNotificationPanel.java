// Stand-in for the IDE platform's EditorNotificationPanel: a label with action links.
package com.intellij.ui;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.FlowLayout;

public class EditorNotificationPanel extends JPanel {
  protected final JLabel myLabel = new JLabel();

  public EditorNotificationPanel() {
    super(new FlowLayout(FlowLayout.LEFT));
    add(myLabel);
  }

  /**
   * Adds a borderless button here, where the platform returns a hyperlink label.
   */
  public JButton createActionLabel(String text, Runnable action) {
    JButton link = new JButton(text);
    link.setBorderPainted(false);
    link.addActionListener(e -> action.run());
    add(link);
    return link;
  }

  public String getText() {
    return myLabel.getText();
  }
}
