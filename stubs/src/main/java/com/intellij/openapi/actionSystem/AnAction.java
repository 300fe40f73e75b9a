// Stand-in for the IDE platform's AnAction.
package com.intellij.openapi.actionSystem;

import javax.swing.Icon;
import java.util.function.Supplier;

public abstract class AnAction {
  public static final AnAction[] EMPTY_ARRAY = new AnAction[0];
  private final Presentation templatePresentation = new Presentation();

  protected AnAction() {
  }

  protected AnAction(String text) {
    this(text, null, null);
  }

  protected AnAction(Supplier<String> text) {
    this(text.get(), null, null);
  }

  protected AnAction(Icon icon) {
    this(null, null, icon);
  }

  protected AnAction(String text, String description, Icon icon) {
    templatePresentation.setText(text);
    templatePresentation.setDescription(description);
    templatePresentation.setIcon(icon);
  }

  public abstract void actionPerformed(AnActionEvent e);

  public void update(AnActionEvent e) {
  }

  public ActionUpdateThread getActionUpdateThread() {
    return ActionUpdateThread.BGT;
  }

  public final Presentation getTemplatePresentation() {
    return templatePresentation;
  }

  public final String getTemplateText() {
    return templatePresentation.getText();
  }

  public boolean isDumbAware() {
    return false;
  }

  private ShortcutSet shortcutSet = CustomShortcutSet.EMPTY;

  public ShortcutSet getShortcutSet() {
    return shortcutSet;
  }

  public void registerCustomShortcutSet(ShortcutSet shortcutSet, javax.swing.JComponent component) {
    this.shortcutSet = shortcutSet;
    if (component == null) return;
    // The keystrokes run the action while the component is focused (Swing key bindings).
    for (javax.swing.KeyStroke keyStroke : shortcutSet.getShortcuts()) {
      component.getInputMap().put(keyStroke, this);
      component.getActionMap().put(this, new javax.swing.AbstractAction() {
        @Override
        public void actionPerformed(java.awt.event.ActionEvent e) {
          // The event gets an empty data context, so the action sees no project or editor, unlike
          // platform shortcut events.
          AnAction.this.actionPerformed(AnActionEvent.createFromDataContext("keyboard", null, DataContext.EMPTY_CONTEXT));
        }
      });
    }
  }

  /**
   * Ignores the disposable, so the binding outlives it; the platform removes it on disposal.
   */
  public void registerCustomShortcutSet(javax.swing.JComponent component, com.intellij.openapi.Disposable parentDisposable) {
    registerCustomShortcutSet(shortcutSet, component);
  }
}
