/*
 * Turns source map JSON into a SourceMap. decode wraps parse and turns any RuntimeException from
 * malformed input into a logged warning and a null result. parse strips an optional guard line,
 * checks the version and required fields, joins sourceRoot onto relative sources, and hands those
 * paths to the caller's factory to make the resolver. decodeMappings walks the mappings string
 * with one cursor shared with readVlq, reads each field as a delta, and yields entries ordered by
 * line, then column.
 */
package com.jetbrains.javascript.debugger.sourcemap;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decodes a Source Map revision 3 JSON text: version, file, sourceRoot, sources, sourcesContent, names and the
 * base64-VLQ mappings.
 */
public final class SourceMapDecoder {
  private static final Logger LOG = Logger.getInstance(SourceMapDecoder.class);
  private static final String BASE64_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
  private static final int VLQ_BASE_SHIFT = 5;
  /**
   * Each VLQ digit carries 5 value bits (mask 31); bit 5 (value 32) marks that another digit
   * follows.
   */
  private static final int VLQ_BASE_MASK = (1 << VLQ_BASE_SHIFT) - 1;
  private static final int VLQ_CONTINUATION_MASK = 1 << VLQ_BASE_SHIFT;

  private SourceMapDecoder() {
  }

  /**
   * The decoded map; the raw sources (sourceRoot applied) go to the factory to make its resolver. Null when
   * the text is not a version 3 source map or cannot be decoded.
   */
  @Nullable
  public static SourceMap decode(@NotNull CharSequence text, @NotNull Function<List<String>, SourceResolver> resolverFactory) {
    // Gson syntax errors, getAsInt or getAsString on the wrong JSON type, and the range checks in
    // decodeMappings all arrive here as RuntimeExceptions.
    try {
      return parse(text.toString(), resolverFactory);
    }
    catch (RuntimeException e) {
      LOG.warn("Cannot decode source map: " + e.getMessage());
      return null;
    }
  }

  @Nullable
  private static SourceMap parse(@NotNull String text, @NotNull Function<List<String>, SourceResolver> resolverFactory) {
    // A map may start with the ")]}'" line that guards it against being run as script.
    if (text.startsWith(")]}")) {
      int lineEnd = text.indexOf('\n');
      // Without a newline the whole text is the guard, so nothing is left to parse.
      text = lineEnd < 0 ? "" : text.substring(lineEnd + 1);
    }
    JsonElement root = JsonParser.parseString(text);
    // A JSON array or primitive is not a map; it gives null with no warning logged.
    if (!root.isJsonObject()) {
      return null;
    }
    JsonObject object = root.getAsJsonObject();
    JsonElement version = object.get("version");
    // A missing version is accepted. Any number other than 3 returns null instead of throwing.
    if (version != null && version.getAsInt() != 3) {
      return null;
    }
    JsonElement mappings = object.get("mappings");
    JsonElement sources = object.get("sources");
    if (mappings == null || !mappings.isJsonPrimitive() || sources == null || !sources.isJsonArray()) {
      return null;
    }

    String sourceRoot = getString(object, "sourceRoot");
    List<String> rawSources = new ArrayList<String>();
    for (JsonElement source : sources.getAsJsonArray()) {
      // Null sources become empty paths, so indexes still match the sources array.
      String path = source.isJsonNull() ? "" : source.getAsString();
      // Only relative paths get the root. For example, root "src" and "a.ts" give "src/a.ts",
      // while "/a.ts" or a path containing "://" stays as it is.
      if (sourceRoot != null && !sourceRoot.isEmpty() && !path.contains("://") && !path.startsWith("/")) {
        path = sourceRoot + (sourceRoot.endsWith("/") ? "" : "/") + path;
      }
      rawSources.add(path);
    }
    List<String> names = toStrings(object.get("names"));
    List<String> sourcesContent = toStrings(object.get("sourcesContent"));

    // The source count sets the bound for the source indexes that decodeMappings accepts.
    List<MappingEntry> entries = decodeMappings(mappings.getAsString(), rawSources.size(), names);
    return new SourceMap(getString(object, "file"), entries, resolverFactory.fun(rawSources), sourcesContent);
  }

  @Nullable
  private static String getString(@NotNull JsonObject object, @NotNull String name) {
    JsonElement element = object.get(name);
    return element == null || element.isJsonNull() ? null : element.getAsString();
  }

  @Nullable
  private static List<String> toStrings(@Nullable JsonElement element) {
    if (element == null || !element.isJsonArray()) {
      return null;
    }
    JsonArray array = element.getAsJsonArray();
    List<String> result = new ArrayList<String>(array.size());
    for (JsonElement item : array) {
      // Null items stay null, so positions keep lining up with the indexes that refer to them.
      result.add(item.isJsonNull() ? null : item.getAsString());
    }
    return result;
  }

  /** Segments are ',' separated, lines ';' separated; every field but the generated column is relative across lines. */
  @NotNull
  private static List<MappingEntry> decodeMappings(@NotNull String mappings, int sourceCount, @Nullable List<String> names) {
    List<MappingEntry> entries = new ArrayList<MappingEntry>();
    // A one-element array lets readVlq advance the cursor that this loop also reads.
    int[] position = new int[1];
    int line = 0;
    // Source, source line, source column and name deltas carry across lines, while the column
    // restarts at 0 on each line.
    int source = 0;
    int sourceLine = 0;
    int sourceColumn = 0;
    int name = 0;
    List<MappingEntry> lineEntries = new ArrayList<MappingEntry>();
    int length = mappings.length();
    while (position[0] <= length) {
      int column = 0;
      lineEntries.clear();
      while (position[0] < length && mappings.charAt(position[0]) != ';') {
        char c = mappings.charAt(position[0]);
        if (c == ',') {
          position[0]++;
          continue;
        }
        column += readVlq(mappings, position);
        // A segment that holds only the column maps to no source.
        if (!isSegmentEnd(mappings, position[0])) {
          source += readVlq(mappings, position);
          sourceLine += readVlq(mappings, position);
          sourceColumn += readVlq(mappings, position);
          String entryName = null;
          if (!isSegmentEnd(mappings, position[0])) {
            name += readVlq(mappings, position);
            if (names == null || name < 0 || name >= names.size()) {
              throw new IllegalArgumentException("Name index " + name + " out of range");
            }
            entryName = names.get(name);
          }
          // The checks run on the accumulated values. For example, a source delta of -1 from 0
          // gives -1 and rejects the whole map.
          if (source < 0 || source >= sourceCount || sourceLine < 0 || sourceColumn < 0) {
            throw new IllegalArgumentException("Source position out of range at line " + line);
          }
          lineEntries.add(new MappingEntry(line, column, source, sourceLine, sourceColumn, entryName));
        }
        else {
          lineEntries.add(new MappingEntry(line, column, -1, -1, -1, null));
        }
        if (column < 0) {
          throw new IllegalArgumentException("Negative column at line " + line);
        }
        // After five fields, anything left before the separator would be a sixth field.
        if (!isSegmentEnd(mappings, position[0])) {
          throw new IllegalArgumentException("Segment with more than 5 fields at line " + line);
        }
      }
      // Segments of a line are usually in column order; they are sorted in case they are not.
      lineEntries.sort(Comparator.comparingInt(MappingEntry::getGeneratedColumn));
      entries.addAll(lineEntries);
      // Steps over the ';', or past the end, which ends the outer loop.
      position[0]++;
      line++;
    }
    return entries;
  }

  private static boolean isSegmentEnd(@NotNull String mappings, int index) {
    // The end of the string counts as a separator, so the last segment needs no trailing ',' or
    // ';'.
    return index >= mappings.length() || mappings.charAt(index) == ',' || mappings.charAt(index) == ';';
  }

  private static int readVlq(@NotNull String mappings, int[] position) {
    int result = 0;
    int shift = 0;
    int digit;
    do {
      if (position[0] >= mappings.length()) {
        throw new IllegalArgumentException("Unexpected end of mappings");
      }
      // The digit value is the character's index in the base64 alphabet.
      digit = BASE64_CHARS.indexOf(mappings.charAt(position[0]++));
      if (digit == -1) {
        throw new IllegalArgumentException("Not a base64 digit: " + mappings.charAt(position[0] - 1));
      }
      // Digits come lowest first, each adding 5 bits above the previous ones.
      result += (digit & VLQ_BASE_MASK) << shift;
      shift += VLQ_BASE_SHIFT;
    }
    while ((digit & VLQ_CONTINUATION_MASK) != 0);
    // The lowest bit is the sign.
    int value = result >>> 1;
    // For example, "C" is digit 2, giving 1; "D" is 3, giving -1; "gB" is 32 and then 1, so the
    // result is 0 + (1 << 5) = 32, giving 16.
    return (result & 1) == 0 ? value : -value;
  }
}
