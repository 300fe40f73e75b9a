// Stand-in for the IDE platform's XSmartStepIntoHandler.
package com.intellij.xdebugger.stepping;

import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.frame.XSuspendContext;

import java.util.List;

public abstract class XSmartStepIntoHandler<Variant extends XSmartStepIntoVariant> {
  public abstract List<Variant> computeSmartStepVariants(XSourcePosition position);

  public void startStepInto(Variant variant) {
  }

  public void startStepInto(Variant variant, XSuspendContext context) {
    startStepInto(variant);
  }

  public String getPopupTitle(XSourcePosition position) {
    return "Method to Step Into";
  }
}
