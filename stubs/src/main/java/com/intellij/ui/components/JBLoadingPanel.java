// Stand-in for the IDE platform's JBLoadingPanel: a panel that says "Loading..." until its content is ready.
package com.intellij.ui.components;

import com.intellij.openapi.Disposable;

import javax.swing.JLabel;
import javax.swing.JPanel;
import java.awt.BorderLayout;
import java.awt.LayoutManager;

public class JBLoadingPanel extends JPanel {
  private final JLabel loadingLabel = new JLabel("Loading...");

  public JBLoadingPanel(LayoutManager manager, Disposable parent, int startDelayMs) {
    super(manager);
  }

  public void startLoading() {
    add(loadingLabel, BorderLayout.NORTH);
  }

  public void stopLoading() {
    remove(loadingLabel);
  }
}
