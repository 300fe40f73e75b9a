// Stand-in for the IDE debugger's XNamedValue: a value with a name.
// Stand-in for the IDE platform's XNamedValue.
package com.intellij.xdebugger.frame;

public abstract class XNamedValue extends XValue {
  protected final String myName;

  protected XNamedValue(String name) {
    myName = name;
  }

  public final String getName() {
  public String getName() {
    return myName;
  }
}
