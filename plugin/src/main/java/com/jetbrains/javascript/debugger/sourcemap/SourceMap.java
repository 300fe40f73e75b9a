package com.jetbrains.javascript.debugger.sourcemap;

import com.intellij.openapi.util.NullableLazyValue;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A decoded source map: its mappings in generated order (line, then column) and the resolved sources.
 */
public final class SourceMap {
  @Nullable
  private final String outFile;
  private final List<MappingEntry> mappings;
  private final SourceResolver sourceResolver;
  @Nullable
  private final List<String> sourcesContent;

  public SourceMap(@Nullable String outFile, @NotNull List<MappingEntry> mappings, @NotNull SourceResolver sourceResolver, @Nullable List<String> sourcesContent) {
    this.outFile = outFile;
    this.mappings = mappings;
    this.sourceResolver = sourceResolver;
    this.sourcesContent = sourcesContent;
  }

  /** The "file" field: the generated file this map belongs to. */
  @Nullable
  public String getOutFile() {
    return outFile;
  }

  /** The sources in the order of the map's "sources" array. */
  @NotNull
  public Url[] getSources() {
    return sourceResolver.getCanonicalizedSources();
  }

  /** The "sourcesContent" field, or null. */
  @Nullable
  public List<String> getSourcesContent() {
    return sourcesContent;
  }

  @NotNull
  public List<MappingEntry> getMappings() {
    return mappings;
  }

  @NotNull
  public SourceResolver getSourceResolver() {
    return sourceResolver;
  }

  /**
   * The index of the entry whose segment holds the generated position: the last entry at or before it; before
   * the first entry of a line, that line's first entry; 0 before all entries.
   */
  public int findEntryIndex(int generatedLine, int generatedColumn) {
    int low = 0;
    int high = mappings.size() - 1;
    int result = -1;
    while (low <= high) {
      int middle = (low + high) >>> 1;
      MappingEntry entry = mappings.get(middle);
      if (entry.getGeneratedLine() < generatedLine || (entry.getGeneratedLine() == generatedLine && entry.getGeneratedColumn() <= generatedColumn)) {
        result = middle;
        low = middle + 1;
      }
      else {
        high = middle - 1;
      }
    }
    if (result == -1) {
      return 0;
    }
    if (mappings.get(result).getGeneratedLine() != generatedLine && result + 1 < mappings.size() &&
        mappings.get(result + 1).getGeneratedLine() == generatedLine) {
      return result + 1;
    }
    return result;
  }

  @Nullable
  public MappingEntry findEntry(int generatedLine, int generatedColumn) {
    return mappings.isEmpty() ? null : mappings.get(findEntryIndex(generatedLine, generatedColumn));
  }

  /**
   * The first entry (in source order) on the given source line of the source that one of the URLs, the local
   * file or the resolver names; null if the source is not in this map or has no entry on that line.
   */
  @Nullable
  public MappingEntry findFirstEntryInLine(@NotNull List<Url> sourceUrls, int sourceLine, @Nullable VirtualFile file,
                                           @Nullable NullableLazyValue<SourceResolver.Resolver> resolver) {
    MappingEntry[] entries = sourceResolver.findEntries(sourceUrls, file, this, resolver);
    if (entries != null) {
      for (MappingEntry entry : entries) {
        if (entry.getSourceLine() == sourceLine) {
          return entry;
        }
      }
    }
    return null;
  }
}
