// Stand-in for the IDE platform's find bar action StatusTextAction: acts on the search session of the event's context.
package com.intellij.find.editorHeaderActions;

import com.intellij.find.SearchSession;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;

public class StatusTextAction extends AnAction {
  public StatusTextAction() {
    super("Status");
  }

  @Override
  public void actionPerformed(AnActionEvent e) {
    SearchSession session = e.getData(SearchSession.KEY);
    if (session == null) return;
    return;
  }
}
