// Stand-in for the IDE platform's HintManagerImpl: one editor hint at a time, shown as a Swing popup next
// to the position (not shown when headless); the last hint is kept.
package com.intellij.codeInsight.hint;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.ui.LightweightHint;

import javax.swing.JComponent;
import javax.swing.Popup;
import javax.swing.PopupFactory;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;

public class HintManagerImpl {
  private static final HintManagerImpl INSTANCE = new HintManagerImpl();
  private LightweightHint lastHint;
  private Popup popup;

  public static HintManagerImpl getInstanceImpl() {
    return INSTANCE;
  }

  /**
   * The constraint is ignored: the point is under the line, or 0,0 if that fails, while the
   * platform places the hint above or below as asked.
   */
  public static Point getHintPosition(LightweightHint hint, Editor editor, LogicalPosition pos, short constraint) {
    JComponent content = editor.getContentComponent();
    if (content instanceof JTextComponent text) {
      try {
        int offset = Math.min(editor.getDocument().getLineStartOffset(pos.line) + pos.column, editor.getDocument().getTextLength());
        Rectangle r = text.modelToView2D(offset).getBounds();
        return new Point(r.x, r.y + r.height);
      }
      catch (Exception ignored) {
      }
    }
    return new Point(0, 0);
  }

  /**
   * Flags and timeout are ignored, and the popup stays until the next hint; on the platform they
   * decide when the hint hides.
   */
  public synchronized void showEditorHint(LightweightHint hint, Editor editor, Point p, int flags, int timeout, boolean reviveOnEditorChange) {
    if (popup != null) {
      popup.hide();
      popup = null;
    }
    lastHint = hint;
    JComponent content = editor.getContentComponent();
    if (!GraphicsEnvironment.isHeadless() && content.isShowing()) {
      Point screen = new Point(p);
      SwingUtilities.convertPointToScreen(screen, content);
      popup = PopupFactory.getSharedInstance().getPopup(content, hint.getComponent(), screen.x, screen.y);
      popup.show();
    }
  }

  public synchronized LightweightHint getLastHint() {
    return lastHint;
  }
}
