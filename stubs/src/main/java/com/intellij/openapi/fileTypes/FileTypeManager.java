// Stand-in for the IDE platform's FileTypeManager: file types registered as com.intellij.fileType
// extensions or by com.intellij.fileTypeFactory extensions (by extension and by file name); a file that
// matches none is given to the com.intellij.fileTypeDetector extensions with the start of its content;
// else plain text.
package com.intellij.openapi.fileTypes;

import com.intellij.ide.plugins.PluginRegistry;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.*;

public class FileTypeManager extends FileTypeRegistry {
  private static FileTypeManager instance;
  private final Map<String, FileType> byExtension = new HashMap<>();
  private final Map<String, FileType> byFileName = new HashMap<>();
  private final Map<String, FileType> byName = new LinkedHashMap<>();

  public static synchronized FileTypeManager getInstance() {
    if (instance == null) {
      instance = new FileTypeManager();
      instance.load();
    }
    return instance;
  }

  private void load() {
    PluginRegistry registry = PluginRegistry.getInstance();
    for (PluginRegistry.ExtensionDecl decl : registry.getExtensions("com.intellij.fileType")) {
      FileType type = instantiate(decl.attributes().get("implementationClass"), decl.attributes().get("fieldName"));
      if (type == null) {
        continue;
      }
      byName.put(type.getName(), type);
      for (String extension : split(decl.attributes().get("extensions"))) {
        byExtension.put(extension.toLowerCase(Locale.ROOT), type);
      }
      for (String fileName : split(decl.attributes().get("fileNames"))) {
        byFileName.put(fileName, type);
      }
    }
    for (PluginRegistry.ExtensionDecl decl : registry.getExtensions("com.intellij.fileTypeFactory")) {
      ((FileTypeFactory)registry.getInstance(decl)).createFileTypes((type, extensions) -> {
        byName.put(type.getName(), type);
        for (String extension : split(extensions)) {
          byExtension.put(extension.toLowerCase(Locale.ROOT), type);
        }
      });
    }
  }

  private static FileType instantiate(String className, String fieldName) {
    try {
      Class<?> aClass = PluginRegistry.loadClass(className);
      if (fieldName != null) {
        return (FileType)aClass.getField(fieldName).get(null);
      }
      return (FileType)PluginRegistry.instantiate(aClass);
    }
    catch (ReflectiveOperationException e) {
      return null;
    }
  }

  private static List<String> split(String value) {
    return value == null ? List.of() : Arrays.stream(value.split(";")).map(String::trim).filter(s -> !s.isEmpty()).toList();
  }

  public FileType getFileTypeByExtension(String extension) {
    // An unmatched extension gives plain text here, while the platform gives
    // UnknownFileType.INSTANCE.
    return byExtension.getOrDefault(extension.toLowerCase(Locale.ROOT), PlainTextFileType.INSTANCE);
  }

  public FileType getFileTypeByFileName(String fileName) {
    FileType type = byFileName.get(fileName);
    if (type != null) {
      return type;
    }
    int dot = fileName.lastIndexOf('.');
    // A name with no dot and no exact match also gives plain text here, where the platform answers
    // with the unknown type.
    return dot < 0 ? PlainTextFileType.INSTANCE : getFileTypeByExtension(fileName.substring(dot + 1));
  }

  public FileType getFileTypeByFile(VirtualFile file) {
    FileType type = getFileTypeByFileName(file.getName());
    if (type != PlainTextFileType.INSTANCE || file.isDirectory()) {
      return type;
    }
    byte[] bytes;
    try (java.io.InputStream stream = file.getInputStream()) {
      bytes = stream.readNBytes(8192);
    }
    catch (java.io.IOException e) {
      return type;
    }
    com.intellij.openapi.util.io.ByteSequence firstBytes = new com.intellij.openapi.util.io.ByteSequence() {
      @Override
      public int length() {
        return bytes.length;
      }

      @Override
      public byte byteAt(int index) {
        return bytes[index];
      }
    };
    CharSequence text = new String(bytes, java.nio.charset.StandardCharsets.UTF_8).indexOf('\0') < 0 ? new String(bytes, java.nio.charset.StandardCharsets.UTF_8) : null;
    PluginRegistry registry = PluginRegistry.getInstance();
    for (PluginRegistry.ExtensionDecl decl : registry.getExtensions("com.intellij.fileTypeDetector")) {
      FileType detected = ((FileTypeDetector)registry.getInstance(decl)).detect(file, firstBytes, text);
      if (detected != null) {
        return detected;
      }
    }
    return type;
  }

  public FileType findFileTypeByName(String name) {
    return byName.get(name);
  }

  public FileType[] getRegisteredFileTypes() {
    return byName.values().toArray(FileType.EMPTY_ARRAY);
  }

  public void associateExtension(FileType type, String extension) {
    byExtension.put(extension.toLowerCase(Locale.ROOT), type);
  }
}
