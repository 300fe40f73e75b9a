// Stand-in for the IDE platform's ActionsBundle: the texts of built-in actions.
package com.intellij.idea;

public final class ActionsBundle {
  private ActionsBundle() {
  }

  public static String message(String key, Object... params) {
    return "action.EditorConsoleScrollToTheEnd.text".equals(key) ? "Scroll to the End" : key;
  }
}
