/*
 * Converts between the trace server's JSON and the session's model objects using org.json: the
 * deserializers read replies and the serialize methods build requests. Some deserializers work
 * through the session cache. Event metadata records each file id's URL there, stack entries look
 * up their code elements by id, and graph nodes without a URL fall back to the cached one. Absent
 * optional arrays give empty results, while a missing required key makes getString or getInt throw
 * a JSONException.
 */
package com.intellij.javascript.trace.execution.session;

import com.intellij.javascript.trace.execution.code.StaticCodeElement;
import com.intellij.javascript.trace.execution.common.EventMetadata;
import com.intellij.javascript.trace.execution.common.EventMetadataExtended;
import com.intellij.javascript.trace.execution.common.EventStreamCommand;
import com.intellij.javascript.trace.execution.common.MappedSourceFile;
import com.intellij.javascript.trace.execution.common.PropertyMetadata;
import com.intellij.javascript.trace.execution.common.RuntimeFunctionScope;
import com.intellij.javascript.trace.execution.common.RuntimeReturnStatement;
import com.intellij.javascript.trace.execution.common.RuntimeStatement;
import com.intellij.javascript.trace.execution.common.SourceFile;
import com.intellij.javascript.trace.execution.common.StackEntryBase;
import com.intellij.javascript.trace.execution.evaluation.ExpressionEvaluationRequest;
import com.intellij.javascript.trace.execution.evaluation.ExpressionEvaluationResult;
import com.intellij.javascript.trace.execution.fileDependency.FileDependencyGraph;
import com.intellij.javascript.trace.execution.fileDependency.FileDependencyRequest;
import com.intellij.javascript.trace.execution.fileDependency.FileNode;
import com.intellij.javascript.trace.execution.search.TraceSearchRequest;
import com.intellij.javascript.trace.execution.search.TraceSearchResult;
import com.intellij.javascript.trace.settings.TraceSettings;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The wire format of the trace server's messages.
 * <p>
 * An event's metadata is {"streamId", "eventId", "name", "time", "duration", "calls", "files": {fileId: url}}.
 * Stack entries are {"entries": [...]}; an entry with "depth" is a function call
 * {"id", "depth", "element", "fileId", "statements": [ids], "returnStatement", "args": [[name, value]], "value",
 * "callerStatement"} of the event named by the message's "streamId" and "eventId"; any other entry is a loaded
 * statement {"element", "value"}.
 */
final class JsonSerialization {
  private JsonSerialization() {
  }

  static EventMetadataExtended deserializeEventMetadataExtended(JSONObject json, TraceSessionCache cache) {
    // "files" is optional; caching each id's URL here is what later lets graph decoding map file
    // ids without a URL of their own.
    JSONObject files = json.optJSONObject("files");
    List<String> fileIds = new ArrayList<>();
    if (files != null) {
      for (String fileId : files.keySet()) {
        fileIds.add(fileId);
        cache.putRemoteUrlByFileId(fileId, files.getString(fileId));
      }
    }
    // streamId and eventId are required; name defaults to "", and time, duration and calls default
    // to 0.
    return new EventMetadataExtended(json.getString("streamId"), json.getString("eventId"), json.optString("name"),
                                     fileIds.toArray(new String[0]), json.optLong("time"), json.optLong("duration"), json.optInt("calls"));
  }

  static StackEntryBase[] deserializeStackBaseEntries(JSONObject json, TraceSessionCache cache) {
    JSONArray entries = json.optJSONArray("entries");
    // A reply without "entries" gives an empty array.
    if (entries == null) {
      return new StackEntryBase[0];
    }
    // One event object is shared by every function entry; without an eventId it is null and
    // streamId is not read.
    EventMetadata event = json.has("eventId") ? new EventMetadata(json.getString("streamId"), json.getString("eventId")) : null;
    StackEntryBase[] result = new StackEntryBase[entries.length()];
    for (int i = 0; i < result.length; i++) {
      JSONObject entry = entries.getJSONObject(i);
      StaticCodeElement element = cache.getCodeElementById(entry.getString("element"));
      // An absent value stays null instead of taking optString's empty default.
      String value = entry.has("value") ? entry.optString("value") : null;
      if (!entry.has("depth")) {
        result[i] = new StackEntryBase(element, value);
        continue;
      }
      // The return id is -1 when absent. A statement whose id equals it becomes a
      // RuntimeReturnStatement, so statements [3, 7, 9] with returnStatement 7 give plain 3 and 9
      // and a return statement 7.
      int returnId = entry.optInt("returnStatement", -1);
      RuntimeReturnStatement returnStatement = null;
      JSONArray ids = entry.getJSONArray("statements");
      RuntimeStatement[] statements = new RuntimeStatement[ids.length()];
      for (int j = 0; j < statements.length; j++) {
        int id = ids.getInt(j);
        // The assignment inside the conditional puts the same object in the array and in
        // returnStatement; if the id repeats, the last one is kept.
        statements[j] = id == returnId ? (returnStatement = new RuntimeReturnStatement(id)) : new RuntimeStatement(id);
      }
      // Arguments keep the order sent; a repeated name keeps its first position with the last
      // value.
      Map<String, String> args = new LinkedHashMap<>();
      JSONArray argArray = entry.optJSONArray("args");
      for (int j = 0; argArray != null && j < argArray.length(); j++) {
        // Each argument is a [name, value] pair, and both parts must be strings.
        args.put(argArray.getJSONArray(j).getString(0), argArray.getJSONArray(j).getString(1));
      }
      // id, depth and fileId are required; callerStatement defaults to -1.
      result[i] = new RuntimeFunctionScope(entry.getInt("id"), entry.getInt("depth"), entry.getString("fileId"), event, element,
                                           statements, returnStatement, args, value, entry.optInt("callerStatement", -1));
    }
    return result;
  }

  @Nullable
  static SourceFile deserializeSourceFile(@Nullable JSONObject json) {
    // A null object gives null.
    if (json == null) {
      return null;
    }
    List<MappedSourceFile> mapped = new ArrayList<>();
    JSONArray mappedArray = json.optJSONArray("mappedSourceFiles");
    // "mappedSourceFiles" is optional; each of its entries needs both url and source.
    for (int i = 0; mappedArray != null && i < mappedArray.length(); i++) {
      JSONObject file = mappedArray.getJSONObject(i);
      mapped.add(new MappedSourceFile(file.getString("url"), file.getString("source")));
    }
    return new SourceFile(json.getString("fileId"), json.getString("source"), mapped);
  }

  static ExpressionEvaluationResult deserializeExpressionEvaluationResult(JSONObject json) {
    JSONArray array = json.optJSONArray("properties");
    List<PropertyMetadata> properties = new ArrayList<>();
    for (int i = 0; array != null && i < array.length(); i++) {
      JSONObject property = array.getJSONObject(i);
      JSONArray context = property.optJSONArray("context");
      // An absent context array gives a zero-length id array.
      String[] contextIds = new String[context == null ? 0 : context.length()];
      for (int j = 0; j < contextIds.length; j++) {
        contextIds[j] = context.getString(j);
      }
      // isNull is true both for a missing key and for an explicit JSON null, so either gives null
      // params.
      properties.add(new PropertyMetadata(property.getString("name"), property.isNull("params") ? null : property.optString("params"),
                                          property.optString("type"), contextIds));
    }
    // fileNotFound defaults to false when absent.
    return new ExpressionEvaluationResult(json.optBoolean("fileNotFound"), properties.toArray(new PropertyMetadata[0]));
  }

  static TraceSearchResult deserializeFunctionSearchResult(JSONObject json) {
    JSONArray array = json.optJSONArray("matches");
    List<TraceSearchResult.Match> matches = new ArrayList<>();
    for (int i = 0; array != null && i < array.length(); i++) {
      JSONObject match = array.getJSONObject(i);
      // eventId and scopeId are required; name defaults to "".
      matches.add(new TraceSearchResult.Match(match.getString("eventId"), match.getInt("scopeId"), match.optString("name")));
    }
    return new TraceSearchResult(matches);
  }

  static FileDependencyGraph deserializeFileDependencyGraph(JSONObject json, TraceSessionCache cache, String streamId) {
    JSONArray array = json.optJSONArray("nodes");
    List<FileNode> nodes = new ArrayList<>();
    for (int i = 0; array != null && i < array.length(); i++) {
      JSONObject node = array.getJSONObject(i);
      String fileId = node.getString("fileId");
      // The node's own url wins; otherwise the URL cached from event metadata is used.
      String url = node.optString("url", cache.getRemoteUrlByFileId(fileId));
      List<String> dependencies = new ArrayList<>();
      JSONArray dependencyArray = node.optJSONArray("dependencies");
      // Absent arrays iterate an empty JSONArray, and elements go through toString, so a numeric
      // id 12 becomes "12".
      for (Object dependency : dependencyArray == null ? new JSONArray() : dependencyArray) {
        dependencies.add(dependency.toString());
      }
      Set<String> events = new HashSet<>();
      JSONArray eventArray = node.optJSONArray("events");
      for (Object event : eventArray == null ? new JSONArray() : eventArray) {
        events.add(event.toString());
      }
      nodes.add(new FileNode(fileId, url, dependencies, events));
    }
    return new FileDependencyGraph(nodes);
  }

  static JSONObject serializeEventMetadata(EventMetadata event) {
    JSONObject json = new JSONObject();
    json.put("streamId", event.getStreamId());
    json.put("eventId", event.getEventId());
    return json;
  }

  static JSONObject serializeExpressionEvaluationRequest(ExpressionEvaluationRequest request) {
    JSONObject json = new JSONObject();
    // The file path is empty when the completion position had no virtual file.
    json.put("file", request.getFilePath());
    json.put("offset", request.getOffset());
    json.put("expression", request.getExpression());
    json.put("isDot", request.isDot());
    return json;
  }

  static JSONObject serializeFunctionSearchRequest(TraceSearchRequest request) {
    JSONObject json = new JSONObject();
    json.put("streamId", request.getStreamId());
    json.put("text", request.getText());
    return json;
  }

  static JSONObject serializeFileDependencyRequest(FileDependencyRequest request) {
    JSONObject json = new JSONObject();
    json.put("streamId", request.getStreamId());
    // For a stream-level request the event id is null, and putting null into a JSONObject removes
    // the key, so no eventId is sent.
    json.put("eventId", request.getEventId());
    return json;
  }

  static JSONObject serializeConfig(TraceSettings settings) {
    JSONObject json = new JSONObject();
    // Excluded URL parts go out as a JSON array; the realtime evaluation flag is sent alongside
    // them.
    json.put("exclude", new JSONArray(settings.getFilter().getExcludedUrlParts()));
    json.put("realtimeEvaluation", settings.isRealtimeEvaluationEnabled());
    return json;
  }

  static JSONObject serializeEventStreamCommand(EventStreamCommand command) {
    JSONObject json = new JSONObject();
    json.put("streamId", command.getStreamId());
    // The command is a plain string, such as "reload" from the event tree's page menu.
    json.put("command", command.getCommand());
    return json;
  }
}
