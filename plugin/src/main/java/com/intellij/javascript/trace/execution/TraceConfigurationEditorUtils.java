/*
 * Helpers for the trace configuration editors: a file path field with history, and setting a
 * field's text while recording it in that field's history.
 */
package com.intellij.javascript.trace.execution;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.ui.TextFieldWithHistoryWithBrowseButton;

import java.util.List;

final class TraceConfigurationEditorUtils {
  private TraceConfigurationEditorUtils() {
  }

  static TextFieldWithHistoryWithBrowseButton createConfigurationFileTextField(Project project) {
    TextFieldWithHistoryWithBrowseButton field = new TextFieldWithHistoryWithBrowseButton();
    field.getChildComponent().setHistorySize(-1);
    return field;
  }

  /**
   * Shows the text, first putting it in the history when it is not there yet.
   */
  static void setTextAndAddToHistory(TextFieldWithHistory field, String text) {
    // Null or empty text is never added to the history, and null is shown as an empty field.
    if (!StringUtil.isEmpty(text)) {
      List<String> history = field.getHistory();
      // Text already in the history is only displayed. For example, setting "a.json" twice leaves
      // one entry.
      if (!history.contains(text)) {
        history.add(text);
        field.setHistory(history);
      }
    }
    field.setText(StringUtil.notNullize(text));
  }
}
