package com.intellij.javascript.trace.execution.common;

import com.intellij.javascript.trace.execution.code.StaticCodeElement;
import org.jetbrains.annotations.Nullable;

import java.util.Map;

/**
 * One function call of an event: the function, its depth in the event's call tree, the statements that ran,
 * its arguments and its return value (as the traced program showed them).
 */
public class RuntimeFunctionScope extends StackEntryBase {
  private final int myId;
  private final int myDepth;
  private final String myFileId;
  private final EventMetadata myEventMetadata;
  private final RuntimeStatement[] myStatements;
  private final RuntimeReturnStatement myReturnStatement;
  private final Map<String, String> myArguments;
  private final int myCallerStatementId;

  public RuntimeFunctionScope(int id, int depth, String fileId, EventMetadata eventMetadata, StaticCodeElement function,
                              RuntimeStatement[] statements, @Nullable RuntimeReturnStatement returnStatement,
                              Map<String, String> arguments, String returnValue, int callerStatementId) {
    super(function, returnValue);
    myId = id;
    myDepth = depth;
    myFileId = fileId;
    myEventMetadata = eventMetadata;
    myStatements = statements;
    myReturnStatement = returnStatement;
    myArguments = arguments;
    myCallerStatementId = callerStatementId;
  }

  public int getId() {
    return myId;
  }

  public int getDepth() {
    return myDepth;
  }

  public String getFileId() {
    return myFileId;
  }

  public EventMetadata getEventMetadata() {
    return myEventMetadata;
  }

  public RuntimeStatement[] getStatements() {
    return myStatements;
  }

  @Nullable
  public RuntimeReturnStatement getReturnStatement() {
    return myReturnStatement;
  }

  public Map<String, String> getArguments() {
    return myArguments;
  }

  public String getName() {
    StaticCodeElement element = getStaticCodeElement();
    return element == null ? "" : element.getName();
  }

  /**
   * The statement of the caller's scope during which this call was made, or null when it is not among them.
   */
  @Nullable
  public RuntimeStatement getCallerStatement(RuntimeFunctionScope callerScope) {
    for (RuntimeStatement statement : callerScope.getStatements()) {
      if (statement.getId() == myCallerStatementId) {
        return statement;
      }
    }
    return null;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RuntimeFunctionScope && myId == ((RuntimeFunctionScope)o).myId &&
           myEventMetadata.equals(((RuntimeFunctionScope)o).myEventMetadata);
  }

  @Override
  public int hashCode() {
    return 31 * myEventMetadata.hashCode() + myId;
  }
}
