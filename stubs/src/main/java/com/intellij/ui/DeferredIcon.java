// Stand-in for the IDE platform's DeferredIcon: an icon computed when first needed.
package com.intellij.ui;

import javax.swing.Icon;

public interface DeferredIcon extends Icon {
  Icon evaluate();
}
