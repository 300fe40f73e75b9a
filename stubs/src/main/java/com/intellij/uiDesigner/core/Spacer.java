// Stand-in for the UI designer runtime's Spacer: an empty component that takes spare room.
package com.intellij.uiDesigner.core;

import javax.swing.JComponent;

public class Spacer extends JComponent {
}
