// Stand-in for the IDE platform's SettingsEditor.
package com.intellij.openapi.options;

import com.intellij.openapi.Disposable;

import javax.swing.JComponent;

/** Holds the editor's component, made once; reset/apply are the subclass's. */
public abstract class SettingsEditor<Settings> implements Disposable {
  private JComponent myComponent;

  protected abstract void resetEditorFrom(Settings s);

  protected abstract void applyEditorTo(Settings s) throws ConfigurationException;

  protected abstract JComponent createEditor();

  public final JComponent getComponent() {
    if (myComponent == null) {
      myComponent = createEditor();
    }
    return myComponent;
  }

  public final void resetFrom(Settings s) {
    getComponent();
    resetEditorFrom(s);
  }

  public final void applyTo(Settings s) throws ConfigurationException {
    getComponent();
    applyEditorTo(s);
  }

  @Override
  public void dispose() {
  }
}
