/*
 * Turns one JSON code element into a StaticCodeElement, or into a StaticInReturn when its type
 * equals that class's TYPE. It also keeps the session cache's fileId-to-URL map up to date. A URL
 * given once for a fileId is stored, so later elements of the same file that omit "url" still get
 * it.
 */
package com.intellij.javascript.trace.execution.session;

import com.intellij.javascript.trace.execution.code.CodeRange;
import com.intellij.javascript.trace.execution.code.StaticCodeElement;
import com.intellij.javascript.trace.execution.code.StaticInReturn;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a code element of an instrumentation map: {"id", "type", "fileId", "name", "range": [rowStart, rowEnd,
 * colStart, colEnd]}.
 */
final class StaticCodeElementParser {
  private StaticCodeElementParser() {
  }

  static StaticCodeElement parseCodeElement(String json, TraceSessionCache cache) {
    JSONObject object = new JSONObject(json);
    JSONArray range = object.getJSONArray("range");
    // The range values are passed by position (rowStart, rowEnd, colStart, colEnd), and getInt
    // throws a JSONException when the array has fewer than four.
    CodeRange codeRange = new CodeRange(range.getInt(0), range.getInt(1), range.getInt(2), range.getInt(3));
    String type = object.getString("type");
    String id = object.getString("id");
    String fileId = object.getString("fileId");
    String name = object.optString("name");
    // With no "url" key this falls back to the cached URL for the fileId; when neither exists, url
    // stays null and nothing is cached.
    String url = object.optString("url", cache.getRemoteUrlByFileId(fileId));
    if (url != null) {
      cache.putRemoteUrlByFileId(fileId, url);
    }
    return StaticInReturn.TYPE.equals(type) ? new StaticInReturn(id, fileId, url, name, codeRange)
                                            : new StaticCodeElement(id, type, fileId, url, name, codeRange);
  }
}
