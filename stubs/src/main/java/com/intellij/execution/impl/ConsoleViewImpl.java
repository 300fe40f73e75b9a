// Stand-in for the IDE platform's ConsoleViewImpl.
package com.intellij.execution.impl;

import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/** A text area that shows what is printed and what an attached process writes. */
public class ConsoleViewImpl implements ConsoleView {
  private final JTextArea myText = new JTextArea();
  private final JScrollPane myComponent = new JScrollPane(myText);

  public ConsoleViewImpl(Project project, boolean viewer) {
    // The console is always read-only, while on the platform only viewer consoles refuse typed
    // text.
    myText.setEditable(false);
  }

  @Override
  public void print(String text, ConsoleViewContentType contentType) {
    SwingUtilities.invokeLater(() -> myText.append(text));
  }

  @Override
  public void clear() {
    SwingUtilities.invokeLater(() -> myText.setText(""));
  }

  public String getText() {
    return myText.getText();
  }

  @Override
  public void attachToProcess(ProcessHandler processHandler) {
    processHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        // Every stream prints as normal output, while the platform maps stderr to error output.
        print(event.getText(), ConsoleViewContentType.NORMAL_OUTPUT);
      }
    });
  }

  @Override
  public JComponent getComponent() {
    return myComponent;
  }

  @Override
  public void dispose() {
  }
}
