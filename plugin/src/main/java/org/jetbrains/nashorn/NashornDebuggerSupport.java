/*
 * Turns values of a running Nashorn script into flat VariableDescriptor records and evaluates
 * expressions in a paused frame. Each public entry point first passes its argument through mirror,
 * which yields null for anything that is not a script object. In that case callers get an empty
 * array or an exception instead of a failure. A descriptor sorts a value by a fixed order of
 * checks: null and undefined are tested before any Java type test.
 */
package org.jetbrains.nashorn;

import org.openjdk.nashorn.api.scripting.ScriptObjectMirror;
import org.openjdk.nashorn.api.scripting.ScriptUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs inside the debugged JVM, loaded from nashorn-debugger-support.jar: describes script values
 * for the debugger and evaluates expressions in a frame's scope. The type numbers are the indices
 * of the debugger's ValueType (OBJECT, NUMBER, STRING, FUNCTION, BOOLEAN, ARRAY, NODE, UNDEFINED,
 * NULL); -1 is a plain Java value.
 */
public final class NashornDebuggerSupport {
  private static final int OBJECT = 0, NUMBER = 1, STRING = 2, FUNCTION = 3, BOOLEAN = 4, ARRAY = 5, UNDEFINED = 7, NULL = 8;

  public static final class VariableDescriptor {
    public String name;
    public int type;
    public Object value;
    public String stringValue;
    /**
     * length is set only for arrays, and index only by getIndexedValues; otherwise both stay 0.
     */
    public int length;
    public int index;

    VariableDescriptor(String name, Object value) {
      this.name = name;
      this.value = value;
      if (value == null) {
        type = NULL;
      }
      else if (ScriptObjectMirror.isUndefined(value)) {
        type = UNDEFINED;
      }
      else if (value instanceof Boolean) {
        type = BOOLEAN;
        stringValue = value.toString();
      }
      else if (value instanceof Number) {
        type = NUMBER;
        // Numbers go through numberToString, so an integral double such as 42.0 shows as 42.
        stringValue = numberToString((Number)value);
      }
      else if (value instanceof CharSequence) {
        type = STRING;
        stringValue = value.toString();
      }
      else {
        ScriptObjectMirror mirror = mirror(value);
        if (mirror == null) {
          type = -1;
        }
        else {
          // the raw script object is kept, so one object has one reference in the debugger
          this.value = ScriptUtils.unwrap(mirror);
          if (mirror.isArray()) {
            type = ARRAY;
            length = ((Number)mirror.getMember("length")).intValue();
          }
          else if (mirror.isFunction()) {
            type = FUNCTION;
            stringValue = mirror.toString();
          }
          else {
            type = OBJECT;
          }
        }
      }
    }
  }

  public static VariableDescriptor[] getProperties(Object object) {
    ScriptObjectMirror mirror = mirror(object);
    if (mirror == null) {
      return new VariableDescriptor[0];
    }
    List<VariableDescriptor> result = new ArrayList<>();
    // getOwnKeys(false) leaves out non-enumerable keys, so only enumerable own properties are
    // described.
    for (String key : mirror.getOwnKeys(false)) {
      result.add(new VariableDescriptor(key, mirror.getMember(key)));
    }
    return result.toArray(new VariableDescriptor[0]);
  }

  public static VariableDescriptor[] getIndexedValues(Object array, int start, int maxCount) {
    ScriptObjectMirror mirror = mirror(array);
    if (mirror == null) {
      return new VariableDescriptor[0];
    }
    // The end is computed as a long so that start + maxCount cannot overflow an int. For example,
    // length 10, start 8 and maxCount 5 give an end of 10, so at most two slots are read.
    int end = (int)Math.min(((Number)mirror.getMember("length")).longValue(), (long)start + maxCount);
    List<VariableDescriptor> result = new ArrayList<>();
    for (int i = start; i < end; i++) {
      // Holes in a sparse array are skipped, so the result can be shorter than end - start; that
      // is why each descriptor records its own index.
      if (mirror.hasSlot(i)) {
        VariableDescriptor descriptor = new VariableDescriptor(Integer.toString(i), mirror.getSlot(i));
        descriptor.index = i;
        result.add(descriptor);
      }
    }
    return result.toArray(new VariableDescriptor[0]);
  }

  /**
   * Evaluates the expression with the frame's scope object in the scope chain and the frame's
   * receiver as this.
   */
  public static VariableDescriptor evaluate(Object expression, Object scope, Object self) {
    ScriptObjectMirror scopeMirror = mirror(scope);
    if (scopeMirror == null) {
      throw new IllegalArgumentException("No script scope to evaluate in");
    }
    // The wrapper puts the scope object in a with block, so eval inside it sees the frame's
    // variables as free names. Calling the wrapper with self makes this the frame's receiver.
    ScriptObjectMirror evaluator = (ScriptObjectMirror)scopeMirror.eval("(function(__debuggerScope, __debuggerExpression) { with (__debuggerScope) { return eval(__debuggerExpression); } })");
    return new VariableDescriptor("result", evaluator.call(self, scope, expression.toString()));
  }

  private static ScriptObjectMirror mirror(Object value) {
    if (value instanceof ScriptObjectMirror) {
      return (ScriptObjectMirror)value;
    }
    try {
      // Any RuntimeException from wrapping becomes null, and every caller here reads null as "not
      // a script object".
      return ScriptUtils.wrap(value);
    }
    catch (RuntimeException e) {
      return null;
    }
  }

  private static String numberToString(Number number) {
    double d = number.doubleValue();
    // An integral value whose magnitude is below 1e21 prints without a fraction, so 3.0 gives 3.
    // Values such as 0.5, NaN and 1e21 fall through to Double.toString.
    if (d == Math.rint(d) && !Double.isInfinite(d) && Math.abs(d) < 1e21) {
      return Long.toString((long)d);
    }
    return Double.toString(d);
  }
}
