// Stand-in for the Node.js plug-in's NodeUIUtil.
package com.intellij.javascript.nodejs;

import com.intellij.openapi.project.Project;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;

public final class NodeUIUtil {
  public static TextFieldWithHistoryWithBrowseButton createNodeInterpreterTextField(Project project) {
    return new TextFieldWithHistoryWithBrowseButton();
  }
}
