package com.intellij.javascript.trace.execution.common;

import java.util.List;

/**
 * A traced file's source as the traced program ran it, with the original sources its source map names.
 */
public class SourceFile {
  private final String myFileId;
  private final String mySource;
  private final List<MappedSourceFile> myMappedSourceFiles;

  public SourceFile(String fileId, String source, List<MappedSourceFile> mappedSourceFiles) {
    myFileId = fileId;
    mySource = source;
    myMappedSourceFiles = mappedSourceFiles;
  }

  public String getFileId() {
    return myFileId;
  }

  public String getSource() {
    return mySource;
  }

  public List<MappedSourceFile> getMappedSourceFiles() {
    return myMappedSourceFiles;
  }
}
