/*
 * Defines a "SourceMap" file type on the JSON language, with default extension map and the JSON
 * icon. MyFileTypeFactory registers INSTANCE with null extensions, so recognition comes from
 * MyFileTypeDetector. The detector requires a name ending in ".map" and text that opens a JSON
 * object. That object's first key must be "version" followed by a number, or "names" followed by
 * an array.
 */
package com.jetbrains.javascript.debugger.sourcemap;

import com.google.gson.stream.JsonToken;
import com.intellij.icons.AllIcons;
import com.intellij.lang.javascript.json.JSONLanguageDialect;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeConsumer;
import com.intellij.openapi.fileTypes.FileTypeFactory;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.util.io.ByteSequence;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.io.JsonReaderEx;

public final class SourceMapFileType extends LanguageFileType {
  public static final SourceMapFileType INSTANCE = new SourceMapFileType();

  /**
   * This constant includes the dot, unlike getDefaultExtension, because it is matched with
   * endsWith against whole file names.
   */
  public static final String DOT_DEFAULT_EXTENSION = ".map";

  public SourceMapFileType() {
    super(JSONLanguageDialect.JSON);
  }

  @Override
  @NotNull
  public String getName() {
    return "SourceMap";
  }

  @NotNull
  @Override
  public String getDescription() {
    return "SourceMap files";
  }

  @NotNull
  @Override
  public String getDefaultExtension() {
    return "map";
  }

  @Override
  public Icon getIcon() {
    return AllIcons.FileTypes.Json;
  }

  static final class MyFileTypeFactory extends FileTypeFactory {
    @Override
    public void createFileTypes(@NotNull FileTypeConsumer consumer) {
      consumer.consume(INSTANCE, (String)null);
    }
  }

  static final class MyFileTypeDetector implements FileTypeRegistry.FileTypeDetector {
    @Override
    public @Nullable FileType detect(@NotNull VirtualFile file, @NotNull ByteSequence firstBytes, @Nullable CharSequence firstCharsIfText) {
      // Binary content, where firstCharsIfText is null, is never treated as a source map.
      if (file.getName().endsWith(DOT_DEFAULT_EXTENSION) && firstCharsIfText != null) {
        // Truncated or malformed leading text can throw. The empty catch below turns that into no
        // match, so the method returns null.
        try {
          JsonReaderEx jsonReader = new JsonReaderEx(firstCharsIfText);
          if (jsonReader.peek() != JsonToken.BEGIN_OBJECT) {
            return null;
          }

          jsonReader.beginObject();
          // we do not check version number
          // noinspection spellchecker
          String firstName = jsonReader.nextName();
          // Example: {"version":3,...} and {"names":[...]} both match. {"file":"a.js","version":3}
          // does not, since only the first key is inspected.
          if ((firstName.equals("version") && jsonReader.peek() == JsonToken.NUMBER) ||
              (firstName.equals("names") && jsonReader.peek() == JsonToken.BEGIN_ARRAY)) {
            return INSTANCE;
          }
        }
        catch (Exception ignored) {
        }
      }
      return null;
    }
  }
}
