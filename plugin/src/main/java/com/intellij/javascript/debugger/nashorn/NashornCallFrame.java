/*
 * Builds the call frame the script debugger shows for a Nashorn function on a JDI stack frame. The
 * frame exposes a single local scope and an evaluation context, and both are created once in the
 * constructor. The receiver is loaded asynchronously on the value manager's thread from the
 * frame's hidden ":this" local.
 */
package com.intellij.javascript.debugger.nashorn;

import com.intellij.debugger.jdi.LocalVariableProxyImpl;
import com.intellij.debugger.jdi.StackFrameProxyImpl;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.util.AsyncValueLoader;
import com.intellij.openapi.util.NotNullLazyValue;
import com.jetbrains.debugger.jdi.AsyncResultCommand;
import com.jetbrains.debugger.jdi.JdiValueManager;
import com.sun.jdi.ObjectReference;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.debugger.CallFrameBase;
import org.jetbrains.debugger.EvaluateContext;
import org.jetbrains.debugger.Scope;
import org.jetbrains.debugger.Variable;
import org.jetbrains.debugger.VariableImpl;
import org.jetbrains.debugger.values.Value;
import org.jetbrains.debugger.values.ValueType;

public final class NashornCallFrame extends CallFrameBase {
  public static final String THIS_NAME = ":this";

  private final AsyncValueLoader<Variable> receiverVariable;
  private final EvaluateContext evaluateContext;

  public NashornCallFrame(@NotNull JdiValueManager valueManager, @NotNull StackFrameProxyImpl frame, int line, int column) {
    super(null, line, column);

    // The scope list is built eagerly, and the lazy wrapper only hands back that same list.
    final List<Scope> scopesValue = Arrays.asList(new NashornScope(Scope.Type.LOCAL, frame, valueManager));
    scopes = new NotNullLazyValue<List<Scope>>() {
      @NotNull
      @Override
      protected List<Scope> compute() {
        return scopesValue;
      }
    };

    receiverVariable = new AsyncValueLoader<Variable>() {
      @Override
      protected void load(@NotNull AsyncResult<Variable> result) {
        valueManager.getManagerThread().schedule(new AsyncResultCommand<Variable>(result) {
          @Override
          protected void doAction() throws Exception {
            // If the frame has no ":this" local, the receiver completes as null instead of
            // failing.
            LocalVariableProxyImpl thisVariable = frame.visibleVariableByName(THIS_NAME);
            if (thisVariable == null) {
              result.setDone(null);
            }
            else {
              ObjectReference reference = (ObjectReference)frame.getValue(thisVariable);
              // The cached value is reused when there is one, so the same remote object keeps one
              // Value across frames. A new NashornObject is created only on a miss, and the value
              // returned by getOrCacheValue is the one used.
              Value value = valueManager.getCachedValue(reference);
              if (value == null) {
                value = new NashornObject(ValueType.OBJECT, reference, null, frame.threadProxy().getThreadReference(), valueManager);
                value = valueManager.getOrCacheValue(reference, value);
              }
              // The receiver is exposed under the name "this" rather than the internal ":this".
              result.setDone(new VariableImpl("this", value, null));
            }
          }
        });
      }
    };

    evaluateContext = new NashornCallFrameEvaluateContext(frame, valueManager);
  }

  @NotNull
  @Override
  public AsyncResult<Variable> getReceiverVariable() {
    // The first call starts the load on the manager thread, and the returned result completes once
    // doAction has run.
    return receiverVariable.get();
  }

  @NotNull
  @Override
  public EvaluateContext getEvaluateContext() {
    return evaluateContext;
  }
}
