package com.intellij.javascript.debugger;

import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.ide.BuiltInServerManager;

/**
 * What files and lines can hold JavaScript, read from the file types and the document's text.
 */
public final class JsFileUtil {
  private static final Pattern SCRIPT = Pattern.compile("<script\\b([^>]*)>(.*?)</script\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern SCRIPT_TYPE = Pattern.compile("\\btype\\s*=\\s*[\"']?([^\"'\\s>]*)", Pattern.CASE_INSENSITIVE);
  private static final Pattern TAG = Pattern.compile("<[A-Za-z](?:[^>\"']|\"[^\"]*\"|'[^']*')*>", Pattern.DOTALL);
  private static final Pattern EVENT_HANDLER = Pattern.compile("\\son[A-Za-z]+\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')", Pattern.DOTALL);

  private JsFileUtil() {
  }

  public static boolean isHtmlOrJavaScript(@NotNull VirtualFile file) {
    FileType type = file.getFileType();
    return type == JavaScriptSupportLoader.JAVASCRIPT || isHtml(type);
  }

  public static boolean canContainsJavaScript(@NotNull VirtualFile file) {
    return isHtmlOrJavaScript(file);
  }

  private static boolean isHtml(@Nullable FileType type) {
    return type != null && ("HTML".equals(type.getName()) || "XHTML".equals(type.getName()));
  }

  /** Scripts of the browser or engine itself (extensions, internals, data URLs): neither local nor on a web server. */
  public static boolean isSpecial(@NotNull Url url) {
    String scheme = url.getScheme();
    return scheme != null && !url.isInLocalFileSystem() && !"http".equals(scheme) && !"https".equals(scheme);
  }

  /** Whether "host:port" is the IDE's own built-in web server on this machine. */
  public static boolean isOnBuiltInWebServerByAuthority(@NotNull String authority) {
    int colon = authority.lastIndexOf(':');
    if (colon <= 0) {
      return false;
    }
    String host = authority.substring(0, colon);
    if (!host.equals("localhost") && !host.equals("127.0.0.1")) {
      return false;
    }
    try {
      int port = Integer.parseInt(authority.substring(colon + 1));
      return port == BuiltInServerManager.getInstance().getPort() || port == JavaScriptDebuggerSettings.getInstance().getEffectiveBuiltInServerPort();
    }
    catch (NumberFormatException e) {
      return false;
    }
  }

  /**
   * With eventHandlerCheck, whether the line holds code of an HTML inline event handler attribute.
   * Otherwise, whether the line holds code a breakpoint can stop on: JavaScript statements in a
   * JavaScript file, in an HTML script element or event handler; or, for a file that can't itself
   * contain JavaScript (fileCanContainJs false), any text that is not blank.
   */
  public static boolean containsDebuggableElement(int line, Project project, @Nullable Document document, boolean eventHandlerCheck, boolean fileCanContainJs) {
    if (document == null || line < 0 || line >= document.getLineCount()) {
      return false;
    }
    String text = document.getText();
    int lineStart = document.getLineStartOffset(line);
    int lineEnd = document.getLineEndOffset(line);
    VirtualFile file = FileDocumentManager.getInstance().getFile(document);
    boolean html = file != null && isHtml(file.getFileType());
    if (eventHandlerCheck) {
      return html && hasCodeInRanges(text, eventHandlerRanges(text), lineStart, lineEnd);
    }
    if (!fileCanContainJs) {
      return !text.substring(lineStart, lineEnd).isBlank();
    }
    if (html) {
      List<int[]> ranges = eventHandlerRanges(text);
      Matcher script = SCRIPT.matcher(text);
      while (script.find()) {
        Matcher type = SCRIPT_TYPE.matcher(script.group(1));
        if (!type.find() || type.group(1).isEmpty() || type.group(1).matches("(?i).*(javascript|ecmascript|module|jsx|babel).*")) {
          ranges.add(new int[]{script.start(2), script.end(2)});
        }
      }
      return hasCodeInRanges(text, ranges, lineStart, lineEnd);
    }
    List<int[]> whole = new ArrayList<int[]>();
    whole.add(new int[]{0, text.length()});
    return hasCodeInRanges(text, whole, lineStart, lineEnd);
  }

  private static List<int[]> eventHandlerRanges(String text) {
    List<int[]> result = new ArrayList<int[]>();
    Matcher tag = TAG.matcher(text);
    while (tag.find()) {
      if (tag.group().regionMatches(true, 0, "<script", 0, 7)) {
        continue;
      }
      Matcher handler = EVENT_HANDLER.matcher(tag.group());
      while (handler.find()) {
        int group = handler.group(1) != null ? 1 : 2;
        result.add(new int[]{tag.start() + handler.start(group), tag.start() + handler.end(group)});
      }
    }
    return result;
  }

  /**
   * Scans each range as JavaScript (strings are code, comments and whitespace are not) and tells
   * whether the part of it on the line holds more than closing punctuation.
   */
  private static boolean hasCodeInRanges(String text, List<int[]> ranges, int lineStart, int lineEnd) {
    for (int[] range : ranges) {
      if (range[1] < lineStart || range[0] > lineEnd) {
        continue;
      }
      char quote = 0;
      boolean blockComment = false;
      boolean lineComment = false;
      for (int i = range[0]; i < range[1] && i < lineEnd; i++) {
        char c = text.charAt(i);
        char next = i + 1 < range[1] ? text.charAt(i + 1) : 0;
        boolean code = false;
        if (blockComment) {
          if (c == '*' && next == '/') {
            blockComment = false;
            i++;
          }
        }
        else if (lineComment) {
          lineComment = c != '\n';
        }
        else if (quote != 0) {
          code = true;
          if (c == '\\') {
            i++;
          }
          else if (c == quote || c == '\n' && quote != '`') {
            quote = 0;
          }
        }
        else if (c == '/' && next == '*') {
          blockComment = true;
          i++;
        }
        else if (c == '/' && next == '/') {
          lineComment = true;
          i++;
        }
        else if (c == '"' || c == '\'' || c == '`') {
          quote = c;
          code = true;
        }
        else {
          code = !Character.isWhitespace(c) && "{}();,]".indexOf(c) < 0;
        }
        if (code && i >= lineStart) {
          return true;
        }
      }
    }
    return false;
  }
}
