// Stand-in for the JavaScript plug-in's variable declaration PSI.
package com.intellij.lang.javascript.psi;

public interface JSVariable extends JSNamedElement {
}
