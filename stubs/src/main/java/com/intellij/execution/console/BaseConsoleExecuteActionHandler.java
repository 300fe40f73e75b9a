// Stand-in for the IDE platform's BaseConsoleExecuteActionHandler: runs the text typed into a console.
package com.intellij.execution.console;

public abstract class BaseConsoleExecuteActionHandler {
  private final boolean preserveMarkup;

  protected BaseConsoleExecuteActionHandler(boolean preserveMarkup) {
    this.preserveMarkup = preserveMarkup;
  }

  /** Takes the console's input (added to its history and cleared) and executes it. */
  public void runExecuteAction(LanguageConsoleView console) {
    String text = console.getEditorDocument().getText();
    console.setInputText("");
    execute(text, console);
  }

  protected abstract void execute(String text, LanguageConsoleView console);
}
