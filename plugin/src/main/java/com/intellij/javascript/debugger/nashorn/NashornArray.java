/*
 * Represents a Nashorn script array in the JDI-based debugger and loads its elements lazily. A
 * shared loader calls loadIndexedVariables, which runs on the value manager's thread and asks the
 * Nashorn debugger support for the indexed values from 0 to length. Each returned descriptor
 * becomes a Variable named by its index. The result stays valid only while the value manager's
 * cache stamp equals the stamp recorded at the end of the last load.
 */
package com.intellij.javascript.debugger.nashorn;

import com.intellij.openapi.util.ActionCallback;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.util.AsyncValueLoaderManager;
import com.intellij.util.Consumer;
import com.jetbrains.debugger.jdi.AsyncResultCommand;
import com.jetbrains.debugger.jdi.JdiValueManager;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.Field;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.Variable;
import org.jetbrains.debugger.VariableImpl;
import org.jetbrains.debugger.values.ArrayValue;
import org.jetbrains.debugger.values.ValueType;

final class NashornArray extends NashornObject implements ArrayValue {
  /**
   * A single static loader serves every array instance and is keyed by the host array, so each
   * array keeps its own loaded list.
   */
  private static final AsyncValueLoaderManager<NashornArray, List<Variable>> INDEXED_VARIABLES_LOADER =
    new AsyncValueLoaderManager<NashornArray, List<Variable>>(NashornArray.class) {
      @Override
      public boolean isUpToDate(@NotNull NashornArray host, @NotNull List<Variable> data) {
        // indexedVariableCacheStamp starts at -1 and is set only when a load finishes, so the
        // cached list counts as current only until the value manager's stamp changes.
        return host.valueManager.getCacheStamp() == host.indexedVariableCacheStamp;
      }

      @Override
      public void load(@NotNull NashornArray host, @NotNull AsyncResult<List<Variable>> result) {
        host.loadIndexedVariables(result);
      }
    };

  private volatile AsyncResult<List<? extends Variable>> indexedVariables;
  private volatile int indexedVariableCacheStamp = -1;

  private final int length;

  public NashornArray(int length,
                      @NotNull ObjectReference objectReference,
                      @Nullable String valueString,
                      @NotNull ThreadReference threadReference,
                      @NotNull JdiValueManager valueManager) {
    super(ValueType.ARRAY, objectReference, valueString, threadReference, valueManager);

    this.length = length;
  }

  @Override
  public int getLength() {
    return length;
  }

  @Nullable
  @Override
  public ActionCallback getVariables(int from, int to, int bucketThreshold, @NotNull IndexedVariablesConsumer consumer) {
    // The from, to and bucketThreshold arguments are not used here, so the consumer always
    // receives the whole loaded list.
    return INDEXED_VARIABLES_LOADER.get(this).doWhenDone(new Consumer<List<Variable>>() {
      @Override
      public void consume(List<Variable> variables) {
        // The consumer may have become obsolete while the load was running, and then the result is
        // dropped instead of delivered.
        if (!consumer.isObsolete()) {
          consumer.consumeVariables(variables);
        }
      }
    });
  }

  public void loadIndexedVariables(@NotNull AsyncResult<List<Variable>> result) {
    valueManager.getManagerThread().schedule(new AsyncResultCommand<List<Variable>>(result) {
      @Override
      protected void doAction() throws Exception {
        NashornDebuggerSupportWrapper debuggerSupport =
          NashornDebuggerSupportWrapper.get(threadReference, valueManager);
        ArrayReference values = debuggerSupport.getIndexedValues(objectReference, threadReference, 0, length);
        int loadedLength = values.length();
        // An empty result still records the stamp, so the loader treats the empty list as current
        // and does not reload it.
        if (loadedLength == 0) {
          indexedVariableCacheStamp = valueManager.getCacheStamp();
          result.setDone(Collections.emptyList());
          return;
        }

        Variable[] variables = new Variable[loadedLength];
        List<Value> valueDescriptors = values.getValues();
        for (int i = 0, size = valueDescriptors.size(); i < size; i++) {
          // Each element of the returned array is expected to be an object reference to a
          // descriptor, whose fields hold the index and the value.
          ObjectReference valueDescriptor = (ObjectReference)valueDescriptors.get(i);
          Map<Field, Value> fieldToValue = debuggerSupport.getValues(valueDescriptor);
          org.jetbrains.debugger.values.Value value =
            NashornObject.createValue(threadReference, valueManager, debuggerSupport, fieldToValue);
          // The variable name comes from the index stored in the descriptor, not from the loop
          // position i.
          variables[i] = new VariableImpl(Integer.toString(debuggerSupport.getIndex(fieldToValue)), value, null);
        }

        // The stamp is recorded before the result completes, so a caller that is woken by setDone
        // and checks isUpToDate sees the data as current.
        indexedVariableCacheStamp = valueManager.getCacheStamp();
        result.setDone(Arrays.asList(variables));
      }
    });
  }
}
