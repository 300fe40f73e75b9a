// Stand-in for the IDE platform's XExecutionStack: a thread's frames.
package com.intellij.xdebugger.frame;

import javax.swing.Icon;
import java.util.List;

public abstract class XExecutionStack {
  private final String myDisplayName;
  private final Icon myIcon;

  protected XExecutionStack(String displayName) {
    // Leaves the icon null, whereas the platform class gives the suspended-thread icon here.
    this(displayName, null);
  }

  protected XExecutionStack(String displayName, Icon icon) {
    myDisplayName = displayName;
    myIcon = icon;
  }

  public final String getDisplayName() {
    return myDisplayName;
  }

  public final Icon getIcon() {
    return myIcon;
  }

  public abstract XStackFrame getTopFrame();

  public abstract void computeStackFrames(int firstFrameIndex, XStackFrameContainer container);

  public interface XStackFrameContainer {
    void addStackFrames(List<? extends XStackFrame> stackFrames, boolean last);

    void errorOccurred(String errorMessage);

    default boolean isObsolete() {
      return false;
    }
  }
}
