// Stand-in for the IDE platform's JBList.
package com.intellij.ui.components;

import javax.swing.JList;

public class JBList<E> extends JList<E> {
}
