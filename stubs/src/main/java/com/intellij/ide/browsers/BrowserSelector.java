// Stand-in for the IDE platform's BrowserSelector.
package com.intellij.ide.browsers;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/** A combo box of the known browsers. */
public class BrowserSelector {
  private final JComboBox<WebBrowser> myCombo = new JComboBox<>(WebBrowserManager.getInstance().getBrowsers().toArray(new WebBrowser[0]));

  public JComponent getMainComponent() {
    return myCombo;
  }

  public void setSelected(WebBrowser browser) {
    myCombo.setSelectedItem(browser);
  }

  public String getSelectedBrowserId() {
    WebBrowser browser = (WebBrowser)myCombo.getSelectedItem();
    return browser == null ? null : browser.getId().toString();
  }
}
