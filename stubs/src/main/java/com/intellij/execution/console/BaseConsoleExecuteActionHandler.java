// Stand-in for the IDE platform's BaseConsoleExecuteActionHandler: runs the text typed into a console.
package com.intellij.execution.console;

public abstract class BaseConsoleExecuteActionHandler {
  private final boolean preserveMarkup;

  protected BaseConsoleExecuteActionHandler(boolean preserveMarkup) {
    this.preserveMarkup = preserveMarkup;
  }

  /** Executes the console's input (which the handler may echo from the input editor), then clears the input. */
  public void runExecuteAction(LanguageConsoleView console) {
    String text = console.getEditorDocument().getText();
    execute(text, console);
    console.setInputText("");
  }

  protected abstract void execute(String text, LanguageConsoleView console);
}
