// Stand-in for the IDE debugger's XValueTextRendererImpl: renders a value's text into colored text.
package com.intellij.xdebugger.impl.ui.tree.nodes;

import com.intellij.ui.ColoredTextContainer;
import com.intellij.ui.SimpleTextAttributes;
import com.intellij.xdebugger.frame.presentation.XValuePresentation;

public class XValueTextRendererImpl implements XValuePresentation.XValueTextRenderer {
  private final ColoredTextContainer text;

  public XValueTextRendererImpl(ColoredTextContainer text) {
    this.text = text;
  }

  @Override
  public void renderValue(String value) {
    text.append(value, SimpleTextAttributes.REGULAR_ATTRIBUTES);
  }
}
