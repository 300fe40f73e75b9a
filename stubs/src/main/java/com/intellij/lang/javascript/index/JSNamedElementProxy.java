// Stand-in for the JavaScript plug-in's index entry of a named element (a type only: nothing here makes one).
package com.intellij.lang.javascript.index;

import com.intellij.lang.javascript.psi.JSNamedElement;

public interface JSNamedElementProxy extends JSNamedElement {
  JSNamedElementIndexItemBase.NamedItemType getType();
}
