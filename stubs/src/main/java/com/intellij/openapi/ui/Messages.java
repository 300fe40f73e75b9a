// Stand-in for the IDE platform's Messages: Swing option panes; headless (or with a test answer set) the
// answer comes from setTestInputDialog, as the IDE's test framework allows.
package com.intellij.openapi.ui;

import com.intellij.openapi.project.Project;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.function.Function;

public final class Messages {
  private static volatile Function<String, String> testInputDialog;

  public interface TestInputDialog {
    String show(String message, InputValidator validator);
  }

  private static TestInputDialog testDialog;

  private Messages() {
  }

  public static TestInputDialog setTestInputDialog(TestInputDialog dialog) {
    TestInputDialog old = testDialog;
    testDialog = dialog;
    return old;
  }

  /** The answer given to input dialogs (from the message shown); null answers as if cancelled. */
  public static Function<String, String> setTestInputDialog(Function<String, String> answer) {
    Function<String, String> old = testInputDialog;
    testInputDialog = answer;
    return old;
  }

  public static String showInputDialog(Project project, String message, String title, Icon icon) {
    // The project is dropped, so the dialog has no parent window, unlike the platform's Messages,
    // which places it on the project's window.
    return showInputDialog((Component)null, message, title, icon, null, null);
  }

  public static String showInputDialog(Project project, String message, String title, Icon icon, String initialValue, InputValidator validator) {
    return showInputDialog((Component)null, message, title, icon, initialValue, validator);
  }

  public static String showInputDialog(Component parent, String message, String title, Icon icon) {
    return showInputDialog(parent, message, title, icon, null, null);
  }

  public static String showInputDialog(Component parent, String message, String title, Icon icon, String initialValue, InputValidator validator) {
    if (testDialog != null) {
      String value = testDialog.show(message, validator);
      return value == null || validator == null || validator.checkInput(value) && validator.canClose(value) ? value : null;
    }
    while (true) {
      String value;
      if (testInputDialog != null || GraphicsEnvironment.isHeadless()) {
        value = testInputDialog == null ? null : testInputDialog.apply(message);
      }
      else {
        value = (String)JOptionPane.showInputDialog(parent, message, title, JOptionPane.QUESTION_MESSAGE, icon, null, initialValue);
      }
      if (value == null || validator == null || validator.checkInput(value) && validator.canClose(value)) {
        return value;
      }
      if (testInputDialog != null || GraphicsEnvironment.isHeadless()) {
        return null;
      }
    }
  }

  public static void showErrorDialog(String message, String title) {
    if (testDialog != null) {
      return;
    }
    if (GraphicsEnvironment.isHeadless()) {
      System.err.println(title + ": " + message);
    }
    else {
      JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE);
    }
  }
}
