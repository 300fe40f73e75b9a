// Stand-in for the IDE platform's SpeedSearchBase.
package com.intellij.ui;

import javax.swing.JComponent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Typing in the component builds a pattern; the first element from the selected one on (wrapping) whose text
 * contains the pattern, ignoring case, is selected. Escape clears the pattern.
 */
public abstract class SpeedSearchBase<Comp extends JComponent> {
  protected final Comp myComponent;
  private final StringBuilder myPattern = new StringBuilder();

  public SpeedSearchBase(Comp component) {
    myComponent = component;
    component.addKeyListener(new KeyAdapter() {
      @Override
      public void keyTyped(KeyEvent e) {
        char c = e.getKeyChar();
        if (c == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(c)) return;
        myPattern.append(c);
        findAndSelectElement(myPattern.toString());
        e.consume();
      }

      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) myPattern.setLength(0);
      }
    });
  }

  protected abstract int getSelectedIndex();

  protected abstract Object[] getAllElements();

  protected abstract String getElementText(Object element);

  protected abstract void selectElement(Object element, String selectedText);

  public String getEnteredPrefix() {
    return myPattern.toString();
  }

  public void findAndSelectElement(String pattern) {
    Object[] elements = getAllElements();
    if (elements.length == 0) return;
    int start = Math.max(0, getSelectedIndex());
    String lower = pattern.toLowerCase();
    for (int i = 0; i < elements.length; i++) {
      Object element = elements[(start + i) % elements.length];
      String text = getElementText(element);
      if (text != null && text.toLowerCase().contains(lower)) {
        selectElement(element, text);
        return;
      }
    }
  }
}
