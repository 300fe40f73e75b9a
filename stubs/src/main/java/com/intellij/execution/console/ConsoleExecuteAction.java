// Stand-in for the IDE platform's ConsoleExecuteAction: the Enter action of a console.
package com.intellij.execution.console;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.util.Condition;

import javax.swing.KeyStroke;

public class ConsoleExecuteAction extends DumbAwareAction {
  private final LanguageConsoleView consoleView;
  private final BaseConsoleExecuteActionHandler executeActionHandler;
  private final Condition<LanguageConsoleView> enabledCondition;

  public ConsoleExecuteAction(LanguageConsoleView consoleView, BaseConsoleExecuteActionHandler executeActionHandler,
                              Condition<LanguageConsoleView> enabledCondition) {
    super("Execute", null, null);
    this.consoleView = consoleView;
    this.executeActionHandler = executeActionHandler;
    this.enabledCondition = enabledCondition;
    // Enter is fixed here, while the platform takes the shortcut from the keymap's console execute
    // action.
    registerCustomShortcutSet(new CustomShortcutSet(KeyStroke.getKeyStroke("ENTER")), null);
  }

  public boolean isEnabled() {
    return enabledCondition.value(consoleView);
  }

  @Override
  public void update(AnActionEvent e) {
    e.getPresentation().setEnabled(isEnabled());
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    if (isEnabled()) {
      executeActionHandler.runExecuteAction(consoleView);
    }
  }
}
