// Stand-in for the JavaScript plug-in's call expression PSI.
package com.intellij.lang.javascript.psi;

public interface JSCallExpression extends JSExpression {
  JSExpression getMethodExpression();
}
