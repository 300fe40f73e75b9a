/*
 * Buffers console messages from a JavaScript debug process and writes them to a console view in
 * batches. add and repeatLast append to a list guarded by its own monitor and schedule this object
 * on an Alarm owned by the debug process, 300 ms later, with at most one request pending. run
 * drains the list and has each message print itself back through this printer's text, link and
 * indent helpers. Indentation is one counter shared by the indent and group methods and applied
 * before each message. The console comes from the constructor or, when none was given, from the
 * debug process on every call.
 */
package com.jetbrains.javascript.debugger;

import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.ConsoleViewContentType;
import com.intellij.ide.browsers.OpenUrlHyperlinkInfo;
import com.intellij.ide.browsers.WebBrowser;
import com.intellij.javascript.debugger.JavaScriptDebugProcess;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Alarm;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import org.jetbrains.debugger.SourceInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConsolePrinter implements Runnable {
  private static final String INDENT = "  ";

  private final ConsoleView consoleView;
  private final List<ConsoleMessage> messages = new ArrayList<ConsoleMessage>();
  private final Alarm consoleUpdateAlarm;
  /**
   * Kept for repeatLast; written only while holding the messages monitor.
   */
  private ConsoleMessage lastMessage;

  private final JavaScriptDebugProcess<?> debugProcess;

  /**
   * Nesting depth; each level prints two spaces before a message.
   */
  private int indentLevel;

  public ConsolePrinter(JavaScriptDebugProcess<?> debugProcess, ConsoleView consoleView) {
    this.debugProcess = debugProcess;
    this.consoleView = consoleView;

    consoleUpdateAlarm = new Alarm(debugProcess);
  }

  public void add(@NotNull ConsoleMessage message) {
    synchronized (messages) {
      messages.add(message);
      lastMessage = message;
    }
    schedulePrint();
  }

  private void schedulePrint() {
    // No new request once the alarm is disposed with the debug process, or while one is already
    // pending, since that run drains everything added in the meantime.
    if (!consoleUpdateAlarm.isDisposed() && consoleUpdateAlarm.isEmpty()) {
      consoleUpdateAlarm.addRequest(this, 300, ModalityState.stateForComponent(getConsoleView().getComponent()));
    }
  }

  /**
   * Queues the same message object again so it prints once more in the next batch; does nothing
   * before the first add.
   */
  public void repeatLast() {
    synchronized (messages) {
      if (lastMessage == null) {
        return;
      }

      messages.add(lastMessage);
    }

    schedulePrint();
  }

  @Override
  public void run() {
    ConsoleMessage[] local;
    synchronized (messages) {
      if (messages.isEmpty()) {
        return;
      }

      // Copies and clears under the lock, then prints outside it, so add is not blocked while the
      // console writes.
      local = messages.toArray(new ConsoleMessage[messages.size()]);
      messages.clear();
    }

    for (ConsoleMessage message : local) {
      // With indentLevel 2, four spaces precede the message.
      if (indentLevel != 0) {
        printIndent();
      }
      message.print(getConsoleView(), this);
    }
  }

  public void indentIn() {
    indentLevel++;
  }

  public void indentOut() {
    indentLevel--;
  }

  public void newLine() {
    printSystem("\n");
  }

  public void printIndent() {
    int l = indentLevel;
    while (l-- > 0) {
      getConsoleView().print(INDENT, ConsoleViewContentType.SYSTEM_OUTPUT);
    }
  }

  public void groupStart() {
    indentLevel++;
    getConsoleView().print(">", ConsoleViewContentType.SYSTEM_OUTPUT);
  }

  public void groupEnd() {
    indentLevel--;
    // Clamps at zero so an unmatched groupEnd cannot leave a negative depth.
    if (indentLevel < 0) {
      indentLevel = 0;
    }
    getConsoleView().print("<", ConsoleViewContentType.SYSTEM_OUTPUT);
  }

  private void printSystem(String s) {
    getConsoleView().print(s, ConsoleViewContentType.SYSTEM_OUTPUT);
  }

  public void appendError(String s) {
    getConsoleView().print(s, ConsoleViewContentType.ERROR_OUTPUT);
  }

  public void append(String s) {
    getConsoleView().print(s, ConsoleViewContentType.NORMAL_OUTPUT);
  }

  public void printUrl(@Nullable String url, int line) {
    // Prints nothing for a null or empty url; otherwise a tab, then a link with no column (-1).
    if (!StringUtil.isEmpty(url)) {
      getConsoleView().print("\t", ConsoleViewContentType.NORMAL_OUTPUT);
      printFileLink(url, line, -1, null);
    }
  }

  /**
   * Prefers source info from the debug process, which supplies its own file, line and column.
   * Failing that, it parses the url and looks up a file. If neither step gives a file, it prints a
   * browser link instead.
   */
  public void printFileLink(@NotNull String url, int line, int column, @Nullable String functionName) {
    final VirtualFile file;
    SourceInfo sourceInfo = debugProcess.getSourceInfo(functionName, url, line, column);
    if (sourceInfo == null) {
      Url parsedUrl = Urls.parseEncoded(url);
      file = parsedUrl == null ? null : debugProcess.findFileOrAny(parsedUrl);
      if (file == null) {
        printBrowserLink(url);
        return;
      }
    }
    else {
      file = sourceInfo.getFile();
      line = sourceInfo.getLine();
      column = sourceInfo.getColumn();
    }

    getConsoleView().printHyperlink(getLinkText(file.getName(), line, column), new OpenFileHyperlinkInfo(debugProcess.getSession().getProject(), file, line, column));
  }

  public void printBrowserLink(String url) {
    WebBrowser browser = debugProcess.getConnection().getBrowser();
    // A browser link needs the connection to report a browser.
    assert browser != null;

    getConsoleView().printHyperlink(getLinkText(url), new OpenUrlHyperlinkInfo(url, browser));
  }

  private static String getLinkText(String url, int line, int column) {
    // line is zero-based and shown one-based; column is shown as is. ("app.js", 9, 4) gives
    // app.js:10:4, ("app.js", 9, -1) gives app.js:10, and ("app.js", -1, 4) gives just app.js.
    return line < 0 ? url : (url + ':' + (line + 1) + (column < 0 ? "" : (":" + column)));
  }

  public void clear() {
    getConsoleView().clear();
  }

  public String getLinkText(@NotNull String url) {
    // Urls longer than 150 characters are shortened in the middle.
    return StringUtil.trimMiddle(url, 150);
  }

  public static final Key<?> CONSOLE_INFO_KEY = Key.create("console info");

  private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
  private volatile boolean enabled = true;

  /** For the running debug process, which makes its printer before its console: prints to the session console. */
  public ConsolePrinter(JavaScriptDebugProcess<?> debugProcess) {
    this(debugProcess, null);
  }

  public ConsoleView getConsoleView() {
    // Without a console from the constructor, the debug process is asked on every call.
    return consoleView != null ? consoleView : debugProcess.getJSConsoleView(false);
  }

  public ReentrantReadWriteLock getLock() {
    return lock;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public int getIndentLevel() {
    return indentLevel;
  }
}
