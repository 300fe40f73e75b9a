// Stand-in for the IDE platform's DialogBuilder: a Swing dialog around a centre panel, sized from the
// DimensionService; disposing the builder closes the dialog (and disposes what was registered with it).
package com.intellij.openapi.ui;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.DimensionService;
import com.intellij.openapi.util.Disposer;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.WindowConstants;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class DialogBuilder implements Disposable {
  private final Project project;
  private JComponent centerPanel;
  private String title;
  private String dimensionKey;
  private JDialog dialog;

  public DialogBuilder(Project project) {
    this.project = project;
  }

  public void setCenterPanel(JComponent centerPanel) {
    this.centerPanel = centerPanel;
  }

  public DialogBuilder title(String title) {
    this.title = title;
    return this;
  }

  public DialogBuilder dimensionKey(String dimensionKey) {
    this.dimensionKey = dimensionKey;
    return this;
  }

  public void showNotModal() {
    if (GraphicsEnvironment.isHeadless()) {
      return;
    }
    dialog = new JDialog((java.awt.Frame)null, title, false);
    dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    if (centerPanel != null) {
      dialog.getContentPane().add(centerPanel);
    }
    Dimension size = dimensionKey == null ? null : DimensionService.getInstance().getSize(dimensionKey, project);
    if (size != null) {
      dialog.setSize(size);
    }
    else {
      dialog.pack();
    }
    dialog.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosed(WindowEvent e) {
        if (dimensionKey != null) {
          DimensionService.getInstance().setSize(dimensionKey, dialog.getSize());
        }
        Disposer.dispose(DialogBuilder.this);
      }
    });
    dialog.setVisible(true);
  }

  @Override
  public void dispose() {
    if (dialog != null && dialog.isDisplayable()) {
      dialog.dispose();
    }
  }
}
