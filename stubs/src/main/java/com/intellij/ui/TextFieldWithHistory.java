// Stand-in for the IDE platform's TextFieldWithHistory.
package com.intellij.ui;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.event.DocumentListener;
import java.util.ArrayList;
import java.util.List;

/** An editable combo box whose list is the history. */
public class TextFieldWithHistory extends JComboBox<String> {
  private int myHistorySize = 5;

  public TextFieldWithHistory() {
    setEditable(true);
  }

  /**
   * Nothing reads this size, so history is never trimmed; the platform class keeps at most this
   * many items.
   */
  public void setHistorySize(int size) {
    myHistorySize = size;
  }

  public void setHistory(List<String> history) {
    removeAllItems();
    for (String item : history) addItem(item);
  }

  public List<String> getHistory() {
    List<String> history = new ArrayList<>();
    for (int i = 0; i < getItemCount(); i++) history.add(getItemAt(i));
    return history;
  }

  public void setText(String text) {
    getTextEditor().setText(text);
  }

  public String getText() {
    return getTextEditor().getText();
  }

  public JTextField getTextEditor() {
    return (JTextField)getEditor().getEditorComponent();
  }

  public void addDocumentListener(DocumentListener listener) {
    getTextEditor().getDocument().addDocumentListener(listener);
  }
}
