// Stand-in for the IDE platform's LookupElementPresentation.
package com.intellij.codeInsight.lookup;

import javax.swing.Icon;

public class LookupElementPresentation {
  private String myItemText;
  private String myTailText;
  private String myTypeText;
  private Icon myIcon;
  private boolean myItemTextBold;

  public String getItemText() {
    return myItemText;
  }

  public void setItemText(String text) {
    myItemText = text;
  }

  public String getTailText() {
    return myTailText;
  }

  public void setTailText(String text) {
    myTailText = text;
  }

  public String getTypeText() {
    return myTypeText;
  }

  public void setTypeText(String text) {
    myTypeText = text;
  }

  public Icon getIcon() {
    return myIcon;
  }

  public void setIcon(Icon icon) {
    myIcon = icon;
  }

  public boolean isItemTextBold() {
    return myItemTextBold;
  }

  public void setItemTextBold(boolean bold) {
    myItemTextBold = bold;
  }
}
