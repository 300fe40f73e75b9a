// Stand-in for the IDE platform's SearchReplaceComponent: the find bar (a search field with actions).
package com.intellij.find;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.DataProvider;
import com.intellij.openapi.project.Project;
import com.intellij.ui.DocumentAdapter;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.text.JTextComponent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Only a search field and a status label: actions given to the builder are stored but never shown,
 * there is no replace row, buildFor ignores the project and component, and listeners hear only
 * search-field edits, unlike the platform's find bar.
 */
public class SearchReplaceComponent extends JPanel {
  public interface Listener {
    void searchFieldDocumentChanged();

    void replaceFieldDocumentChanged();

    void multilineStateChanged();
  }

  private final JTextField searchField = new JTextField();
  private final JLabel status = new JLabel();
  private final List<Listener> listeners = new CopyOnWriteArrayList<>();
  private final List<AnAction> actions;
  private final Runnable closeAction;
  private final DataProvider dataProvider;

  private SearchReplaceComponent(List<AnAction> actions, Runnable closeAction, DataProvider dataProvider) {
    super(new BorderLayout());
    this.actions = actions;
    this.closeAction = closeAction;
    this.dataProvider = dataProvider;
    add(searchField, BorderLayout.CENTER);
    add(status, BorderLayout.EAST);
    searchField.getDocument().addDocumentListener(new DocumentAdapter() {
      @Override
      protected void textChanged(DocumentEvent e) {
        listeners.forEach(Listener::searchFieldDocumentChanged);
      }
    });
  }

  public static Builder buildFor(Project project, JComponent component) {
    return new Builder();
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public JTextComponent getSearchTextComponent() {
    return searchField;
  }

  public void setNotFoundBackground() {
    searchField.setBackground(new Color(255, 220, 220));
  }

  public void setRegularBackground() {
    searchField.setBackground(Color.WHITE);
  }

  public void setStatusText(String text) {
    status.setText(text);
  }

  public String getStatusText() {
    return status.getText();
  }

  /** Shows the text to find (when it differs from the field's). */
  public void update(String findText, String replaceText, boolean replaceMode, boolean multiline) {
    // Replace text, replace mode and multiline are ignored here, and a new find text fires the
    // search-field listeners.
    if (!searchField.getText().equals(findText)) searchField.setText(findText);
  }

  public void close() {
    if (closeAction != null) closeAction.run();
  }

  public Object getData(String dataId) {
    return dataProvider == null ? null : dataProvider.getData(dataId);
  }

  public static class Builder {
    private final List<AnAction> actions = new ArrayList<>();
    private Runnable closeAction;
    private DataProvider dataProvider;

    public Builder addPrimarySearchActions(AnAction... actions) {
      this.actions.addAll(List.of(actions));
      return this;
    }

    public Builder addExtraSearchActions(AnAction... actions) {
      this.actions.addAll(List.of(actions));
      return this;
    }

    public Builder withCloseAction(Runnable closeAction) {
      this.closeAction = closeAction;
      return this;
    }

    public Builder withDataProvider(DataProvider provider) {
      this.dataProvider = provider;
      return this;
    }

    public SearchReplaceComponent build() {
      return new SearchReplaceComponent(actions, closeAction, dataProvider);
    }
  }
}
