/*
 * Immutable description of one instrumented code element: its id, its file's id, that file's URL,
 * a name, a kind string and its CodeRange. Subclasses fix the kind, as StaticInReturn does with
 * inReturn.
 */
package com.intellij.javascript.trace.execution.code;

/**
 * A function or statement of a traced file, as the trace server's instrumentation map describes it.
 */
public class StaticCodeElement {
  public static final String FUNCTION = "function";

  private final String myId;
  private final String myType;
  private final String myFileId;
  private final String myUrl;
  private final String myName;
  private final CodeRange myRange;

  public StaticCodeElement(String id, String type, String fileId, String url, String name, CodeRange range) {
    myId = id;
    myType = type;
    myFileId = fileId;
    myUrl = url;
    myName = name;
    myRange = range;
  }

  public String getId() {
    return myId;
  }

  public String getType() {
    return myType;
  }

  /**
   * The comparison is made from the constant's side, so a null kind gives false instead of an
   * exception.
   */
  public boolean isFunction() {
    return FUNCTION.equals(myType);
  }

  public String getFileId() {
    return myFileId;
  }

  public String getUrl() {
    return myUrl;
  }

  public String getName() {
    return myName;
  }

  public CodeRange getRange() {
    return myRange;
  }
}
