// Stand-in for the IDE platform's HintUtil.
package com.intellij.codeInsight.hint;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * Plain JLabel; the platform styles hint labels.
 */
public final class HintUtil {
  private HintUtil() {
  }

  public static JComponent createInformationLabel(String text) {
    return new JLabel("<html>" + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</html>");
  }
}
