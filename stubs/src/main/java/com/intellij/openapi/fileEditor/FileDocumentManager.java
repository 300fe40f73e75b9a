// Stand-in for the IDE platform's FileDocumentManager: one document per file, read from disk on first
// request and written back by saveDocument.
package com.intellij.openapi.fileEditor;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;

public class FileDocumentManager {
  private static final FileDocumentManager INSTANCE = new FileDocumentManager();
  private static final Key<VirtualFile> FILE_KEY = Key.create("FileDocumentManager.file");
  private final Map<VirtualFile, Document> documents = new WeakHashMap<>();

  public static FileDocumentManager getInstance() {
    return INSTANCE;
  }

  public synchronized Document getDocument(VirtualFile file) {
    Document document = documents.get(file);
    if (document == null && file.isValid() && !file.isDirectory()) {
      try {
        // The file is always decoded as UTF-8 here; the platform uses the file's own charset.
        document = new DocumentImpl(new String(file.contentsToByteArray(), StandardCharsets.UTF_8));
      }
      catch (IOException e) {
        return null;
      }
      document.putUserData(FILE_KEY, file);
      documents.put(file, document);
    }
    return document;
  }

  public synchronized Document getCachedDocument(VirtualFile file) {
    return documents.get(file);
  }

  public VirtualFile getFile(Document document) {
    return document.getUserData(FILE_KEY);
  }

  public void saveDocument(Document document) {
    VirtualFile file = getFile(document);
    if (file != null) {
      try {
        file.setBinaryContent(document.getText().getBytes(StandardCharsets.UTF_8));
      }
      catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
  }

  public void saveAllDocuments() {
    Document[] all;
    synchronized (this) {
      all = documents.values().toArray(new Document[0]);
    }
    for (Document document : all) {
      saveDocument(document);
    }
  }

  /** Open documents of the files are dropped, so the next getDocument reads the files' text again. */
  public synchronized void reloadFiles(VirtualFile... files) {
    // The cached document is only dropped here, so code holding the old document keeps stale text;
    // the platform reloads the disk content into the same document.
    for (VirtualFile file : files) {
      documents.remove(file);
    }
  }
}
