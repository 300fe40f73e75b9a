package com.intellij.javascript.debugger.nashorn;

import com.intellij.debugger.jdi.LocalVariableProxyImpl;
import com.intellij.debugger.jdi.StackFrameProxyImpl;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.util.SmartList;
import com.intellij.util.containers.SmartHashSet;
import com.jetbrains.debugger.jdi.AsyncResultCommand;
import com.jetbrains.debugger.jdi.JdiValueManager;
import com.sun.jdi.ObjectReference;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.debugger.DeclarativeScope;
import org.jetbrains.debugger.Scope;
import org.jetbrains.debugger.Variable;
import org.jetbrains.debugger.VariableImpl;

/**
 * Variables of one stack frame: the plain locals first, then the properties of the frame's
 * ":scope" object.
 */
public class NashornScope extends DeclarativeScope<JdiValueManager> {
  public static final String SCOPE_NAME = ":scope";

  private final StackFrameProxyImpl frame;

  public NashornScope(@NotNull Scope.Type type, @NotNull StackFrameProxyImpl frame, @NotNull JdiValueManager valueLoader) {
    super(type, null, valueLoader);

    this.frame = frame;
  }

  @Override
  protected void loadVariables(@NotNull final AsyncResult<List<? extends Variable>> result) {
    valueManager.getManagerThread().schedule(new AsyncResultCommand<List<? extends Variable>>(result) {
      @Override
      protected void doAction() throws Exception {
        List<Variable> variables = new SmartList<Variable>();

        // Null when the frame has no scope object. Then only the locals are listed.
        ObjectReference scopeValue = (ObjectReference)frame.visibleValueByName(SCOPE_NAME);
        // Names are only collected when there are scope properties to filter against.
        Set<String> collectedNames = scopeValue == null ? null : new SmartHashSet<String>();

        for (LocalVariableProxyImpl variableProxy : frame.visibleVariables()) {
          String name = variableProxy.name();
          // Names starting with ':' are internal slots, such as SCOPE_NAME, and are never shown.
          if (name.charAt(0) == ':') {
            continue;
          }

          variables.add(new VariableImpl(name, valueManager.createValue(frame.getValue(variableProxy)), null));
          if (collectedNames != null) {
            collectedNames.add(name);
          }
        }

        // Locals are added first, so a scope property with the same name is skipped. The local
        // wins.
        if (scopeValue != null) {
          NashornObject.loadVariables(variables, scopeValue, frame.threadProxy().getThreadReference(), valueManager, collectedNames);
        }

        updateCacheStamp();
        this.result.setDone(variables);
      }
    });
  }
}
