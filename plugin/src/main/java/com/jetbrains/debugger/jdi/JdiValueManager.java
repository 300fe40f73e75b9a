/*
 * createValue turns a JDI value into a script-debugger value. Null, booleans, chars, numbers,
 * strings and the engine's Undefined class become primitives; boxed numbers and booleans are
 * unwrapped recursively. A CharSequence is read by calling its toString in the suspended thread.
 * Any other object becomes a JdiObjectValue, and the cache holds one per reference. A
 * JdiObjectValue loads its properties by scheduling an AsyncResultCommand on the manager thread.
 * clearCaches empties this map as well as the base caches, so later calls build new object values.
 */
package com.jetbrains.debugger.jdi;

import com.intellij.debugger.engine.DebugProcessImpl;
import com.intellij.debugger.engine.DebuggerManagerThreadImpl;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.util.UserDataHolder;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.BooleanValue;
import com.sun.jdi.CharValue;
import com.sun.jdi.ClassType;
import com.sun.jdi.Field;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.PrimitiveValue;
import com.sun.jdi.StringReference;
import com.sun.jdi.ThreadReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.Variable;
import org.jetbrains.debugger.VariableImpl;
import org.jetbrains.debugger.values.ObjectValueBase;
import org.jetbrains.debugger.values.Value;
import org.jetbrains.debugger.values.ValueManager;
import org.jetbrains.debugger.values.ValueType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Script-debugger values of one Java debug process: converts JDI values and keeps one value per
 * object reference until the caches are cleared.
 */
public class JdiValueManager extends ValueManager {
  private final DebugProcessImpl debugProcess;
  /**
   * putIfAbsent on the concurrent map makes the check and the insert one atomic step.
   */
  private final Map<ObjectReference, Value> cache = new ConcurrentHashMap<>();

  public JdiValueManager(@NotNull DebugProcessImpl debugProcess) {
    this.debugProcess = debugProcess;
  }

  @NotNull
  public DebugProcessImpl getDebugProcess() {
    return debugProcess;
  }

  @NotNull
  public DebuggerManagerThreadImpl getManagerThread() {
    return debugProcess.getManagerThread();
  }

  /**
   * Data kept as long as the process runs, such as the loaded debugger support helper.
   */
  @NotNull
  public UserDataHolder getProcessLevelCache() {
    // The process object itself is the holder, so data put here lives as long as that
    // DebugProcessImpl.
    return debugProcess;
  }

  @Nullable
  public Value getCachedValue(@NotNull ObjectReference reference) {
    return cache.get(reference);
  }

  /**
   * Returns the value already cached for the reference, or caches and returns the given one.
   */
  @NotNull
  public Value getOrCacheValue(@NotNull ObjectReference reference, @NotNull Value value) {
    // When two callers race on one reference, both get the value that was stored first.
    Value existing = cache.putIfAbsent(reference, value);
    return existing == null ? value : existing;
  }

  @Override
  public void clearCaches() {
    cache.clear();
    super.clearCaches();
  }

  @NotNull
  public Value createValue(@Nullable com.sun.jdi.Value value) {
    if (value == null) {
      return new org.jetbrains.debugger.values.PrimitiveValue(ValueType.NULL, "null");
    }
    if (value instanceof BooleanValue) {
      return new org.jetbrains.debugger.values.PrimitiveValue(ValueType.BOOLEAN, Boolean.toString(((BooleanValue)value).value()));
    }
    if (value instanceof CharValue) {
      // A char is shown as a one-character string.
      return new org.jetbrains.debugger.values.PrimitiveValue(ValueType.STRING, Character.toString(((CharValue)value).value()));
    }
    if (value instanceof PrimitiveValue) {
      double number = ((PrimitiveValue)value).doubleValue();
      // Whole numbers print without a fraction: int 5 becomes 5.0 and then "5", while 2.5 stays
      // "2.5". NaN fails the rint check and prints "NaN"; infinities are kept out of the long cast
      // and print "Infinity".
      String text = number == Math.rint(number) && !Double.isInfinite(number) ? Long.toString((long)number) : Double.toString(number);
      return new org.jetbrains.debugger.values.PrimitiveValue(ValueType.NUMBER, text);
    }
    if (value instanceof StringReference) {
      return new org.jetbrains.debugger.values.PrimitiveValue(ValueType.STRING, ((StringReference)value).value());
    }
    // Every value that is not one of the kinds handled above is treated as an object reference
    // from here on.
    ObjectReference reference = (ObjectReference)value;
    String className = reference.referenceType().name();
    // Matching by suffix accepts a class of that name in any package.
    if (className.endsWith(".internal.runtime.Undefined")) {
      return new org.jetbrains.debugger.values.PrimitiveValue(ValueType.UNDEFINED, "undefined");
    }
    // a boxed number or boolean shows as the value it holds
    if (className.matches("java\\.lang\\.(Boolean|Byte|Short|Integer|Long|Float|Double)")) {
      // Reads the box's "value" field and converts that: an Integer holding 7 gives the number
      // "7". Character is not in the list.
      return createValue(reference.getValue(reference.referenceType().fieldByName("value")));
    }
    // a string the engine builds lazily (a CharSequence such as a concatenation) reads as its text
    String text = charSequenceText(reference);
    if (text != null) {
      return new org.jetbrains.debugger.values.PrimitiveValue(ValueType.STRING, text);
    }
    Value cached = getCachedValue(reference);
    // The lookup comes first, so no JdiObjectValue is built for a reference that is already
    // cached; getOrCacheValue covers a race between the lookup and the store.
    return cached != null ? cached : getOrCacheValue(reference, new JdiObjectValue(reference, this));
  }

  @Nullable
  private String charSequenceText(@NotNull ObjectReference reference) {
    // Only class types qualify, with interfaces inherited from superclasses counted. Arrays and
    // interface types return null, as do classes that do not implement java.lang.CharSequence.
    if (!(reference.referenceType() instanceof ClassType type) ||
        type.allInterfaces().stream().noneMatch(it -> it.name().equals("java.lang.CharSequence"))) {
      return null;
    }
    try {
      // This needs a suspended context with a thread. Any failure, here or in the call below, is
      // caught, and the object is then shown as a plain object.
      ThreadReference thread = debugProcess.getDebuggerContext().getSuspendContext().getThread().getThreadReference();
      Method toString = type.concreteMethodByName("toString", "()Ljava/lang/String;");
      // INVOKE_SINGLE_THREADED resumes only this thread while toString runs; all other threads
      // stay suspended.
      return ((StringReference)reference.invokeMethod(thread, toString, List.of(), ObjectReference.INVOKE_SINGLE_THREADED)).value();
    }
    catch (Exception e) {
      return null;
    }
  }

  /**
   * A JVM object that is not a script value: its properties are the object's fields, or the
   * elements of an array.
   */
  private static final class JdiObjectValue extends ObjectValueBase<JdiValueManager> {
    private final ObjectReference reference;

    JdiObjectValue(ObjectReference reference, JdiValueManager valueManager) {
      super(ValueType.OBJECT, valueManager);
      this.reference = reference;
    }

    @Override
    public String getClassName() {
      return reference.referenceType().name();
    }

    @Override
    public String getValueString() {
      // Shows the class name and the JDI unique id, for example "java.util.ArrayList@42".
      return getClassName() + "@" + reference.uniqueID();
    }

    @Override
    protected void loadProperties(@NotNull AsyncResult<List<Variable>> result) {
      // The work runs later on the manager thread, and any exception it throws rejects the result
      // through AsyncResultCommand.
      valueManager.getManagerThread().schedule(new AsyncResultCommand<List<Variable>>(result) {
        @Override
        protected void doAction() {
          List<Variable> variables = new ArrayList<>();
          if (reference instanceof ArrayReference) {
            List<com.sun.jdi.Value> values = ((ArrayReference)reference).getValues();
            for (int i = 0; i < values.size(); i++) {
              // Array elements are named by their index: "0", "1" and so on.
              variables.add(new VariableImpl(Integer.toString(i), valueManager.createValue(values.get(i)), null));
            }
          }
          else {
            // allFields includes inherited and static fields, so a field hidden by a subclass
            // field of the same name is listed twice.
            for (Map.Entry<Field, com.sun.jdi.Value> entry : reference.getValues(reference.referenceType().allFields()).entrySet()) {
              variables.add(new VariableImpl(entry.getKey().name(), valueManager.createValue(entry.getValue()), null));
            }
          }
          // This runs before setDone, so the stamp is updated by the time the result completes.
          updateCacheStamp();
          result.setDone(variables);
        }
      });
    }
  }
}
