package com.jetbrains.javascript.debugger.sourcemap;

import com.intellij.openapi.util.NullableLazyValue;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.intellij.util.containers.ObjectIntHashMap;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resolves a map's raw sources (sourceRoot already applied) against the URL of the map into canonical URLs,
 * and finds the entries of a source in source order.
 */
public final class SourceResolver {
  /** Finds the index of a source among the canonical URLs (a map of URL to index); -1 if none. */
  public interface Resolver {
    int resolve(@NotNull ObjectIntHashMap<Url> map);
  }

  private final List<String> rawSources;
  private final Url[] canonicalizedSources;
  private final ObjectIntHashMap<Url> canonicalizedUrlToSourceIndex = new ObjectIntHashMap<Url>();
  private MappingEntry[][] sourceEntries;

  /**
   * @param trimFileScheme take "file://" sources as plain local paths (not URL-decoded)
   * @param baseFileUrl    the URL of the map itself; relative sources are resolved against its folder
   */
  public SourceResolver(@NotNull List<String> rawSources, boolean trimFileScheme, @Nullable Url baseFileUrl) {
    this.rawSources = rawSources;
    canonicalizedSources = new Url[rawSources.size()];
    for (int i = 0; i < rawSources.size(); i++) {
      Url url = canonicalizeUrl(rawSources.get(i), baseFileUrl, trimFileScheme);
      canonicalizedSources[i] = url;
      if (!canonicalizedUrlToSourceIndex.containsKey(url)) {
        canonicalizedUrlToSourceIndex.put(url, i);
      }
    }
  }

  @NotNull
  private static Url canonicalizeUrl(@NotNull String source, @Nullable Url baseUrl, boolean trimFileScheme) {
    if (trimFileScheme && source.startsWith("file://")) {
      return Urls.newLocalFileUrl(source.substring("file://".length()));
    }
    if (source.contains("://")) {
      Url url = Urls.parseEncoded(source);
      if (url != null) {
        return url;
      }
    }
    String path = source.replace('\\', '/');
    if (!path.startsWith("/") && !(path.length() > 2 && path.charAt(1) == ':')) {
      String basePath = baseUrl == null ? "" : baseUrl.getPath();
      path = basePath.substring(0, basePath.lastIndexOf('/') + 1) + path;
    }
    path = normalize(path);
    if (baseUrl == null || baseUrl.isInLocalFileSystem()) {
      return Urls.newLocalFileUrl(path);
    }
    return Urls.newUrl(baseUrl.getScheme(), baseUrl.getAuthority() == null ? "" : baseUrl.getAuthority(), path);
  }

  /** Drops "." segments and applies ".." ones. */
  @NotNull
  private static String normalize(@NotNull String path) {
    Deque<String> segments = new ArrayDeque<String>();
    for (String segment : path.split("/", -1)) {
      if (segment.equals("..") && !segments.isEmpty() && !segments.peekLast().isEmpty() && !segments.peekLast().equals("..")) {
        segments.removeLast();
      }
      else if (!segment.equals(".")) {
        segments.addLast(segment);
      }
    }
    return String.join("/", segments);
  }

  @NotNull
  Url[] getCanonicalizedSources() {
    return canonicalizedSources;
  }

  @Nullable
  public Url getSource(@NotNull MappingEntry entry) {
    return entry.getSource() == -1 ? null : canonicalizedSources[entry.getSource()];
  }

  /** The local path of the entry's source, or null when it has none or the source is not a local file. */
  @Nullable
  public String getLocalFilePath(@NotNull MappingEntry entry) {
    Url source = getSource(entry);
    return source == null || !source.isInLocalFileSystem() ? null : source.getPath();
  }

  /** The entry's source as written in the map (with sourceRoot), or null when it has none. */
  @Nullable
  public String getRawSource(@NotNull MappingEntry entry) {
    return entry.getSource() == -1 ? null : rawSources.get(entry.getSource());
  }

  /** The entries of the first source that one of the URLs names, sorted by source line and column; null if none. */
  @Nullable
  public MappingEntry[] findEntries(@NotNull List<Url> sourceUrls, @NotNull SourceMap map, @Nullable NullableLazyValue<Resolver> resolver) {
    return findEntries(sourceUrls, null, map, resolver);
  }

  @Nullable
  MappingEntry[] findEntries(@NotNull List<Url> sourceUrls, @Nullable VirtualFile file, @NotNull SourceMap map,
                             @Nullable NullableLazyValue<Resolver> resolver) {
    int index = findSourceIndex(sourceUrls, file, resolver);
    return index == -1 ? null : getSourceEntries(map)[index];
  }

  private int findSourceIndex(@NotNull List<Url> sourceUrls, @Nullable VirtualFile file, @Nullable NullableLazyValue<Resolver> resolver) {
    for (Url url : sourceUrls) {
      int index = canonicalizedUrlToSourceIndex.get(url);
      if (index == -1) {
        index = canonicalizedUrlToSourceIndex.get(url.trimParameters());
      }
      if (index != -1) {
        return index;
      }
    }
    if (file != null && file.isInLocalFileSystem()) {
      int index = canonicalizedUrlToSourceIndex.get(Urls.newLocalFileUrl(file.getPath()));
      if (index != -1) {
        return index;
      }
    }
    Resolver value = resolver == null ? null : resolver.getValue();
    return value == null ? -1 : value.resolve(canonicalizedUrlToSourceIndex);
  }

  @NotNull
  private synchronized MappingEntry[][] getSourceEntries(@NotNull SourceMap map) {
    if (sourceEntries == null) {
      List<List<MappingEntry>> bySource = new ArrayList<List<MappingEntry>>();
      for (int i = 0; i < canonicalizedSources.length; i++) {
        bySource.add(new ArrayList<MappingEntry>());
      }
      for (MappingEntry entry : map.getMappings()) {
        if (entry.getSource() >= 0 && entry.getSource() < bySource.size()) {
          bySource.get(entry.getSource()).add(entry);
        }
      }
      sourceEntries = new MappingEntry[bySource.size()][];
      for (int i = 0; i < bySource.size(); i++) {
        List<MappingEntry> entries = bySource.get(i);
        entries.sort(Comparator.comparingInt(MappingEntry::getSourceLine).thenComparingInt(MappingEntry::getSourceColumn));
        sourceEntries[i] = entries.toArray(new MappingEntry[0]);
      }
    }
    return sourceEntries;
  }
}
