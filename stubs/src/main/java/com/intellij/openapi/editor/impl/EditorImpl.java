// Stand-in for the IDE platform's editor: a Swing text area over a document, with a caret model, a markup
// model whose highlighters are painted as the area's highlights, and mouse-motion listeners.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.EditorSettings;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.event.CaretEvent;
import com.intellij.openapi.editor.event.CaretListener;
import com.intellij.openapi.editor.event.EditorMouseEvent;
import com.intellij.openapi.editor.event.EditorMouseMotionListener;
import com.intellij.openapi.editor.ex.EditorEx;
import com.intellij.openapi.editor.markup.MarkupModel;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditorImpl extends UserDataHolderBase implements EditorEx {
  private final Project project;
  private final VirtualFile file;
  private final Document document;
  private final JTextArea area;
  private final JScrollPane scrollPane;
  private final MarkupModelImpl markupModel;
  private final List<CaretListener> caretListeners = new CopyOnWriteArrayList<>();
  private final List<EditorMouseMotionListener> mouseListeners = new CopyOnWriteArrayList<>();
  private final CaretModel caretModel = new Caret();
  private final Settings settings = new Settings();
  private LogicalPosition caretPosition = new LogicalPosition(0, 0);
  private boolean rendererMode;
  private boolean disposed;

  public EditorImpl(Project project, VirtualFile file, Document document) {
    this.project = project;
    this.file = file;
    this.document = document;
    // The area copies the document's text only once, so later document changes, including
    // processKeyTyped, do not show in it; the platform's editor always displays the current
    // document.
    area = new JTextArea(document.getText());
    scrollPane = new JScrollPane(area);
    markupModel = new MarkupModelImpl(document, area);
    area.addCaretListener(e -> {
      LogicalPosition old = caretPosition;
      caretPosition = offsetToLogicalPosition(e.getDot());
      if (!caretPosition.equals(old)) {
        CaretEvent event = new CaretEvent(this, old, caretPosition);
        for (CaretListener listener : caretListeners) {
          listener.caretPositionChanged(event);
        }
      }
    });
    // Only mouse moves are forwarded, so mouseDragged never reaches the listeners; the platform's
    // editor also reports drags.
    area.addMouseMotionListener(new MouseMotionAdapter() {
      @Override
      public void mouseMoved(MouseEvent e) {
        for (EditorMouseMotionListener listener : mouseListeners) {
          listener.mouseMoved(new EditorMouseEvent(EditorImpl.this, e));
        }
      }
    });
  }

  private LogicalPosition offsetToLogicalPosition(int offset) {
    int line = document.getLineNumber(offset);
    return new LogicalPosition(line, offset - document.getLineStartOffset(line));
  }

  @Override
  public Document getDocument() {
    return document;
  }

  @Override
  public Project getProject() {
    return project;
  }

  @Override
  public JComponent getComponent() {
    return scrollPane;
  }

  @Override
  public JComponent getContentComponent() {
    return area;
  }

  @Override
  public CaretModel getCaretModel() {
    return caretModel;
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }

  public void release() {
    disposed = true;
    markupModel.removeAllHighlighters();
  }

  @Override
  public EditorSettings getSettings() {
    return settings;
  }

  @Override
  public MarkupModel getMarkupModel() {
    return markupModel;
  }

  @Override
  public void addEditorMouseMotionListener(EditorMouseMotionListener listener) {
    mouseListeners.add(listener);
  }

  @Override
  public LogicalPosition xyToLogicalPosition(Point point) {
    return offsetToLogicalPosition(Math.max(0, area.viewToModel2D(point)));
  }

  @Override
  public void setRendererMode(boolean isRendererMode) {
    rendererMode = isRendererMode;
    area.setEditable(!isRendererMode);
  }

  @Override
  public boolean isRendererMode() {
    return rendererMode;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return file;
  }

  private final class Caret implements CaretModel {
    @Override
    public int getOffset() {
      return area.getCaretPosition();
    }

    @Override
    public void moveToOffset(int offset) {
      area.setCaretPosition(offset);
    }

    @Override
    public void addCaretListener(CaretListener listener) {
      caretListeners.add(listener);
    }
  }

  private static final class Settings implements EditorSettings {
    private boolean lineNumbersShown;

    @Override
    public boolean isLineNumbersShown() {
      return lineNumbersShown;
    }

    @Override
    public void setLineNumbersShown(boolean value) {
      lineNumbersShown = value;
    }
  }

  private LogicalPosition scrolledTo;

  /** Scrolls the text area so the position's line shows; remembers the position. */
  @Override
  public com.intellij.openapi.editor.ScrollingModel getScrollingModel() {
    return (position, scrollType) -> {
      scrolledTo = position;
      try {
        // The scroll type is ignored and the start of the line is merely made visible, while the
        // platform places the position according to the type, such as centring it.
        int line = Math.min(position.line, area.getLineCount() - 1);
        java.awt.geom.Rectangle2D rect = area.modelToView2D(area.getLineStartOffset(line));
        if (rect != null) area.scrollRectToVisible(rect.getBounds());
      }
      catch (javax.swing.text.BadLocationException ignored) {
      }
    };
  }

  public LogicalPosition getScrolledTo() {
    return scrolledTo;
  }

  /** The text area's selection. */
  @Override
  public com.intellij.openapi.editor.SelectionModel getSelectionModel() {
    return new com.intellij.openapi.editor.SelectionModel(this) {
      @Override
      public void setSelection(int startOffset, int endOffset) {
        area.select(startOffset, endOffset);
      }

      @Override
      public String getSelectedText() {
        return area.getSelectedText();
      }

      @Override
      public void removeSelection() {
        area.select(area.getCaretPosition(), area.getCaretPosition());
      }

      @Override
      public int getSelectionStart() {
        return area.getSelectionStart();
      }

      @Override
      public int getSelectionEnd() {
        return area.getSelectionEnd();
      }
    };
  }

  /** Inserts the typed character at the caret, as typing into the editor does. */
  public void processKeyTyped(java.awt.event.KeyEvent e) {
    // The bare character is inserted with no typed-action handlers, undo or read-only check,
    // unlike the platform's typing path.
    char c = e.getKeyChar();
    if (c == java.awt.event.KeyEvent.CHAR_UNDEFINED) return;
    int offset = Math.min(getCaretModel().getOffset(), getDocument().getTextLength());
    getDocument().insertString(offset, String.valueOf(c));
    getCaretModel().moveToOffset(offset + 1);
  }
}
