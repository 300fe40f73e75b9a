// Stand-in for the IDE platform's DocumentImpl: text in a StringBuilder, lines split at '\n'.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.event.DocumentEvent;
import com.intellij.openapi.editor.event.DocumentListener;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DocumentImpl extends UserDataHolderBase implements Document {
  private final StringBuilder text;
  private final List<DocumentListener> listeners = new CopyOnWriteArrayList<>();
  private long modificationStamp;

  public DocumentImpl(CharSequence text) {
    // CRLF is turned into LF here, while the platform requires text that has only '\n' separators.
    this.text = new StringBuilder(text.toString().replace("\r\n", "\n"));
  }

  @Override
  public synchronized String getText() {
    return text.toString();
  }

  @Override
  public CharSequence getCharsSequence() {
    return getText();
  }

  @Override
  public synchronized int getTextLength() {
    return text.length();
  }

  @Override
  public synchronized int getLineCount() {
    int count = 1;
    for (int i = 0; i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        count++;
      }
    }
    return text.length() == 0 ? 1 : count;
  }

  @Override
  public synchronized int getLineNumber(int offset) {
    int line = 0;
    // A negative offset gives 0 and an offset past the end gives the last line, where the platform
    // throws IndexOutOfBoundsException.
    for (int i = 0; i < offset && i < text.length(); i++) {
      if (text.charAt(i) == '\n') {
        line++;
      }
    }
    return line;
  }

  @Override
  public synchronized int getLineStartOffset(int line) {
    int offset = 0;
    for (int i = 0; i < line; i++) {
      int next = text.indexOf("\n", offset);
      if (next < 0) {
        throw new IndexOutOfBoundsException("Wrong line: " + line + ". Available lines count: " + getLineCount());
      }
      offset = next + 1;
    }
    return offset;
  }

  @Override
  public synchronized int getLineEndOffset(int line) {
    int end = text.indexOf("\n", getLineStartOffset(line));
    return end < 0 ? text.length() : end;
  }

  @Override
  public void setText(CharSequence newText) {
    replaceString(0, getTextLength(), newText);
  }

  @Override
  public void insertString(int offset, CharSequence s) {
    replaceString(offset, offset, s);
  }

  @Override
  public void deleteString(int startOffset, int endOffset) {
    replaceString(startOffset, endOffset, "");
  }

  @Override
  public void replaceString(int startOffset, int endOffset, CharSequence s) {
    // No write-action check is made here, while the platform requires write access for every
    // change.
    DocumentEvent event;
    synchronized (this) {
      event = new DocumentEvent(this, startOffset, text.substring(startOffset, endOffset), s);
    }
    for (DocumentListener listener : listeners) {
      listener.beforeDocumentChange(event);
    }
    synchronized (this) {
      text.replace(startOffset, endOffset, s.toString());
      modificationStamp++;
    }
    for (DocumentListener listener : listeners) {
      listener.documentChanged(event);
    }
  }

  @Override
  public synchronized long getModificationStamp() {
    return modificationStamp;
  }

  @Override
  public boolean isWritable() {
    // This is always true here; in the platform, the answer follows the document's read-only flag.
    return true;
  }

  @Override
  public void addDocumentListener(DocumentListener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeDocumentListener(DocumentListener listener) {
    listeners.remove(listener);
  }
}
