// Stand-in for the JavaScript plug-in's index item base: the kinds of named items.
package com.intellij.lang.javascript.index;

public class JSNamedElementIndexItemBase {
  public enum NamedItemType { Function, MemberFunction }
}
