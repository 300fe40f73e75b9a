// Stand-in for the IDE platform's SwingHelper.
package com.intellij.util.ui;

import com.intellij.openapi.fileChooser.FileChooserDescriptor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.intellij.ui.TextFieldWithHistory;
import com.intellij.util.NotNullProducer;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import java.util.List;

public final class SwingHelper {
  /** Fills the history from the producer each time the list opens. */
  public static void addHistoryOnExpansion(TextFieldWithHistory field, NotNullProducer<List<String>> producer) {
    field.addPopupMenuListener(new PopupMenuListener() {
      @Override
      public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        String text = field.getText();
        field.setHistory(producer.produce());
        field.setText(text);
      }

      @Override
      public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
      }

      @Override
      public void popupMenuCanceled(PopupMenuEvent e) {
      }
    });
  }

  /**
   * This stub ignores the project and only adds the browse dialog, whereas the platform helper
   * also installs file path completion in the text field.
   */
  public static void installFileCompletionAndBrowseDialog(Project project, TextFieldWithBrowseButton field, String title,
                                                          FileChooserDescriptor descriptor) {
    field.addBrowseFolderListener(title, descriptor);
  }
}
