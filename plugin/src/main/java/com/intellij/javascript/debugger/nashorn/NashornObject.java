/*
 * Presents a script object in the debugged JVM as a debugger object value whose properties load
 * lazily. Loading is scheduled on the value manager's thread. loadVariables asks the debugger
 * support wrapper for the object's property descriptions, drops names already collected and turns
 * each description into a variable through createValue. createValue maps the reported type index
 * to a primitive value, or to an object, array or function wrapper that is looked up in and stored
 * into the value manager's cache by remote reference.
 */
package com.intellij.javascript.debugger.nashorn;

import com.intellij.openapi.util.AsyncResult;
import com.jetbrains.debugger.jdi.AsyncResultCommand;
import com.jetbrains.debugger.jdi.JdiValueManager;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.Field;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.Variable;
import org.jetbrains.debugger.VariableImpl;
import org.jetbrains.debugger.values.ObjectValueBase;
import org.jetbrains.debugger.values.PrimitiveValue;
import org.jetbrains.debugger.values.ValueType;

class NashornObject extends ObjectValueBase<JdiValueManager> {
  protected final ObjectReference objectReference;
  private final String valueString;
  /**
   * The thread passed to the support wrapper whenever this object's properties are fetched from
   * the remote VM.
   */
  protected final ThreadReference threadReference;

  public NashornObject(@NotNull ValueType type, @NotNull ObjectReference objectReference,
                       @Nullable String valueString, @NotNull ThreadReference threadReference, @NotNull JdiValueManager valueManager) {
    super(type, valueManager);

    this.objectReference = objectReference;
    this.valueString = valueString;
    this.threadReference = threadReference;
  }

  @Nullable
  @Override
  public String getClassName() {
    // No class name is reported for these objects.
    return null;
  }

  @Nullable
  @Override
  public String getValueString() {
    return valueString;
  }

  @Override
  protected void loadProperties(@NotNull final AsyncResult<List<Variable>> result) {
    // The work runs as a command on the value manager's thread, and the result is completed from
    // inside doAction, not by the caller.
    valueManager.getManagerThread().schedule(new AsyncResultCommand<List<Variable>>(result) {
      @Override
      protected void doAction() throws Exception {
        updateCacheStamp();
        result.setDone(loadVariables(new ArrayList<Variable>(), objectReference, threadReference, valueManager, null));
      }
    });
  }

  /**
   * The list passed in is filled and returned, so callers can append to a list they already hold.
   * A non-null collectedNames skips properties whose names it contains but is never added to here.
   * Null keeps every property.
   */
  static <L extends List<? super VariableImpl>> L loadVariables(@NotNull L variables, @NotNull ObjectReference objectReference,
                                      @NotNull ThreadReference threadReference, @NotNull JdiValueManager valueManager, @Nullable Set<String> collectedNames) throws Exception {
    NashornDebuggerSupportWrapper debuggerSupport = NashornDebuggerSupportWrapper.get(threadReference, valueManager);

    ArrayReference properties = debuggerSupport.getProperties(objectReference, threadReference);
    // An object with no properties returns the list unchanged.
    if (properties.length() == 0) {
      return variables;
    }

    for (Value valueDescription : properties.getValues()) {
      // Each array element is treated as an object reference describing one property, and its
      // fields are read into a map.
      Map<Field, Value> fieldToValue = debuggerSupport.getValues((ObjectReference)valueDescription);

      String name = debuggerSupport.getName(fieldToValue);
      if (collectedNames != null && collectedNames.contains(name)) {
        continue;
      }

      variables.add(new VariableImpl(name, createValue(threadReference, valueManager, debuggerSupport, fieldToValue), null));
    }
    return variables;
  }

  static org.jetbrains.debugger.values.Value createValue(@NotNull ThreadReference threadReference, @NotNull JdiValueManager valueManager,
                                                         @NotNull NashornDebuggerSupportWrapper debuggerSupport,
                                                         @NotNull Map<Field, Value> fieldToValue) {
    int typeValue = debuggerSupport.getType(fieldToValue);
    // A type index of -1 means no script type was reported, so the raw value goes through the
    // manager's generic conversion.
    if (typeValue == -1) {
      return valueManager.createValue(debuggerSupport.getValue(fieldToValue));
    }

    ValueType valueType = ValueType.fromIndex(typeValue);
    switch (valueType) {
      case BOOLEAN:
      case NUMBER:
      case STRING:
        return new PrimitiveValue(valueType, debuggerSupport.getStringValue(fieldToValue));
      case NULL:
      case UNDEFINED:
        // Null and undefined carry no payload, so their text is fixed by the type alone.
        return new PrimitiveValue(valueType, valueType == ValueType.NULL ? "null" : "undefined");
      case OBJECT:
      case FUNCTION:
      case ARRAY:
        ObjectReference reference = debuggerSupport.getValue(fieldToValue);
        //noinspection ConstantConditions
        org.jetbrains.debugger.values.Value value = valueManager.getCachedValue(reference);
        // On a cache miss, the wrapper is chosen by type. FUNCTION is the only case left for the
        // final else, and it keeps its string value as text.
        if (value == null) {
          if (valueType == ValueType.OBJECT) {
            value = new NashornObject(valueType, reference, null, threadReference, valueManager);
          }
          else if (valueType == ValueType.ARRAY) {
            value = new NashornArray(debuggerSupport.getLength(fieldToValue), reference, null, threadReference, valueManager);
          }
          else {
            value = new NashornFunction(reference, debuggerSupport.getStringValue(fieldToValue), threadReference, valueManager);
          }
          // The value returned by getOrCacheValue is the one used, which is not necessarily the
          // wrapper just built.
          value = valueManager.getOrCacheValue(reference, value);
        }
        return value;
      default:
        // Any type index outside the handled cases fails with the enum name.
        throw new IllegalArgumentException(valueType.name());
    }
  }
}
