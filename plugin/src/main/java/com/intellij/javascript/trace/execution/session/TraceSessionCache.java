/*
 * Lookup tables for one session, each a concurrent map or set, so every get or put is a single map
 * call that needs no further locking. Parsed elements fill the tables for fileId to remote URL,
 * code elements by id and trace files by stream and file. putRemoteUrlLocalVirtualFile fills the
 * two local-file maps together, so a file can be found from either URL. clear() empties every
 * table except those two.
 */
package com.intellij.javascript.trace.execution.session;

import com.intellij.javascript.trace.execution.code.StaticCodeElement;
import com.intellij.javascript.trace.execution.common.ContextMetadata;
import com.intellij.javascript.trace.execution.common.OriginalTraceVirtualFile;
import com.intellij.javascript.trace.execution.common.TraceVirtualFile;
import com.intellij.javascript.trace.execution.fileDependency.FileDependencyRequest;
import com.intellij.javascript.trace.execution.fileDependency.FileDependencyVirtualFile;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What a trace session has learned from its server: streams, code elements, traced files and the local files
 * that remote URLs map to. Used from the socket thread, the event thread and callers alike.
 */
class TraceSessionCache {
  private final Map<String, ContextMetadata> myContexts = new ConcurrentHashMap<>();
  private final Map<String, StaticCodeElement> myCodeElements = new ConcurrentHashMap<>();
  /**
   * Ids are only ever added here; they are removed only by clear().
   */
  private final Set<String> myCancelledRequestIds = ConcurrentHashMap.newKeySet();
  private final Map<String, OriginalTraceVirtualFile> myTraceFiles = new ConcurrentHashMap<>();
  /**
   * Filled from parsed code elements and read back by the parser as the fallback for elements that
   * carry no "url".
   */
  private final Map<String, String> myRemoteUrlsByFileId = new ConcurrentHashMap<>();
  /**
   * Written only together with myRemoteUrlsByLocalUrl; clear() leaves both maps alone.
   */
  private final Map<String, VirtualFile> myLocalFilesByRemoteUrl = new ConcurrentHashMap<>();
  private final Map<String, String> myRemoteUrlsByLocalUrl = new ConcurrentHashMap<>();
  private final Map<FileDependencyRequest, FileDependencyVirtualFile> myDependencyFiles = new ConcurrentHashMap<>();
  private final Set<String> myFileIdsWithInstrumentationMap = ConcurrentHashMap.newKeySet();

  public String getRemoteUrlByLocalUrl(String localUrl) {
    return myRemoteUrlsByLocalUrl.get(localUrl);
  }

  /**
   * A second local file for the same remote URL replaces the forward entry, but the reverse entry
   * of the earlier file's URL is kept.
   */
  public void putRemoteUrlLocalVirtualFile(VirtualFile file, String remoteUrl) {
    myLocalFilesByRemoteUrl.put(remoteUrl, file);
    myRemoteUrlsByLocalUrl.put(file.getUrl(), remoteUrl);
  }

  public VirtualFile getLocalVirtualFileByRemoteUrl(String remoteUrl) {
    // ConcurrentHashMap.get throws NullPointerException on a null key, and parsed elements can
    // carry a null URL, so null is answered here without a lookup.
    return remoteUrl == null ? null : myLocalFilesByRemoteUrl.get(remoteUrl);
  }

  public TraceVirtualFile[] getTraceVirtualFilesStreamId(String streamId) {
    // Trace files are keyed by a combined string, so finding one stream's files means scanning
    // them all. The result order follows map iteration, which has no set order.
    return myTraceFiles.values().stream().filter(file -> file.getStreamId().equals(streamId)).toArray(TraceVirtualFile[]::new);
  }

  public ContextMetadata getContextMetadataById(String id) {
    return myContexts.get(id);
  }

  public void putContextMetadata(ContextMetadata metadata) {
    myContexts.put(metadata.getId(), metadata);
  }

  public FileDependencyVirtualFile getFileDependencyVirtualFile(FileDependencyRequest request) {
    return myDependencyFiles.get(request);
  }

  public void putFileDependencyVirtualFile(FileDependencyRequest request, FileDependencyVirtualFile file) {
    myDependencyFiles.put(request, file);
  }

  public StaticCodeElement getCodeElementById(String id) {
    return myCodeElements.get(id);
  }

  public void putCodeElementId(String id, StaticCodeElement element) {
    myCodeElements.put(id, element);
  }

  public void putCancelledRequestId(String requestId) {
    myCancelledRequestIds.add(requestId);
  }

  public boolean isRequestCancelled(String requestId) {
    return myCancelledRequestIds.contains(requestId);
  }

  public OriginalTraceVirtualFile getTraceVirtualFileByIdAndStreamId(String fileId, String streamId) {
    // The key joins the stream and file ids with a newline: stream "s1" and file "f7" give
    // "s1\nf7". The put below must build the key the same way.
    return myTraceFiles.get(streamId + "\n" + fileId);
  }

  public void putTraceVirtualFileIdAndStreamId(String fileId, String streamId, OriginalTraceVirtualFile file) {
    myTraceFiles.put(streamId + "\n" + fileId, file);
  }

  public String getRemoteUrlByFileId(String fileId) {
    return myRemoteUrlsByFileId.get(fileId);
  }

  public void putRemoteUrlByFileId(String fileId, String remoteUrl) {
    myRemoteUrlsByFileId.put(fileId, remoteUrl);
  }

  public String[] getFileIdsWithLoadedInstrumentationMap() {
    // Returns a copy made at call time; ids added later do not show up in it.
    return myFileIdsWithInstrumentationMap.toArray(new String[0]);
  }

  public void addFileIdsWithLoadedInstrumentationMap(List<String> fileIds) {
    myFileIdsWithInstrumentationMap.addAll(fileIds);
  }

  /**
   * Forgets what belongs to the trace shown so far (a loaded trace replaces it); mapped local files stay.
   */
  public void clear() {
    myContexts.clear();
    myCodeElements.clear();
    myCancelledRequestIds.clear();
    myTraceFiles.clear();
    // After this, the parser finds no cached URL for a fileId until an element brings "url" again.
    myRemoteUrlsByFileId.clear();
    myDependencyFiles.clear();
    myFileIdsWithInstrumentationMap.clear();
  }
}
