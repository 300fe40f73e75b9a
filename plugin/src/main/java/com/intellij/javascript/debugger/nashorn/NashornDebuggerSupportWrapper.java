/*
 * Gives the IDE access to a helper library loaded into the debugged JVM, used to inspect and
 * evaluate Nashorn script values. The static get builds a URLClassLoader inside the debuggee over
 * a jar bundled with the IDE, loads the support class and its descriptor class through it, and
 * caches the resulting wrapper per debug process. The support methods getProperties,
 * getIndexedValues and evaluate run in the target VM and return descriptor objects. getValues
 * reads a descriptor's fields into a map, which the getName, getType and other accessors then read
 * from by field.
 */
package com.intellij.javascript.debugger.nashorn;

import com.intellij.debugger.engine.DebugProcessImpl;
import com.intellij.debugger.engine.evaluation.EvaluationContext;
import com.intellij.openapi.application.PathManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.util.SmartList;
import com.jetbrains.debugger.jdi.JdiValueManager;
import com.sun.jdi.ArrayReference;
import com.sun.jdi.ArrayType;
import com.sun.jdi.ClassLoaderReference;
import com.sun.jdi.ClassNotLoadedException;
import com.sun.jdi.ClassObjectReference;
import com.sun.jdi.ClassType;
import com.sun.jdi.Field;
import com.sun.jdi.IncompatibleThreadStateException;
import com.sun.jdi.IntegerValue;
import com.sun.jdi.InvalidTypeException;
import com.sun.jdi.InvocationException;
import com.sun.jdi.Method;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ReferenceType;
import com.sun.jdi.StringReference;
import com.sun.jdi.ThreadReference;
import com.sun.jdi.Value;
import com.sun.jdi.VirtualMachine;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class NashornDebuggerSupportWrapper {
  private static final Logger LOG = Logger.getInstance(NashornObject.class);
  
  /**
   * Key under which one wrapper is stored in the process-level cache, so the class loader and
   * class lookups happen once per debug process.
   */
  private static final Key<NashornDebuggerSupportWrapper> DEBUGGER_SUPPORT = Key.create("nashornDebuggerSupport");

  private final ClassType classType;

  private final Method getPropertiesMethod;
  private final Method getIndexedValuesMethod;

  /**
   * Descriptor fields matched by name in the constructor; a field whose name is absent from the
   * descriptor class stays null.
   */
  private Field nameField;
  private Field typeField;
  private Field vmValueField;
  private Field stringValueField;
  private Field lengthField;
  private Field indexField;

  /**
   * Every field of the descriptor class, read together by getValues so the accessors need no
   * further round trips to the VM.
   */
  private final List<Field> fields;

  private final Method evaluateMethod;
  
  NashornDebuggerSupportWrapper(@NotNull ClassType classType, @NotNull List<Field> fields) {
    this.classType = classType;

    // Methods are resolved by exact JNI signature, so any change to the parameter or return types
    // in the support class must be mirrored in these strings.
    getPropertiesMethod = classType.concreteMethodByName("getProperties",
                                                         "(Ljava/lang/Object;)[Lorg/jetbrains/nashorn/NashornDebuggerSupport$VariableDescriptor;");
    getIndexedValuesMethod = classType.concreteMethodByName("getIndexedValues",
                                                            "(Ljava/lang/Object;II)[Lorg/jetbrains/nashorn/NashornDebuggerSupport$VariableDescriptor;");

    this.fields = fields;
    // Field names other than the six below are ignored. If a name appears twice, the last field
    // seen wins.
    for (Field field : fields) {
      String name = field.name();
      if (name.equals("name")) {
        nameField = field;
      }
      else if (name.equals("type")) {
        typeField = field;
      }
      else if (name.equals("value")) {
        vmValueField = field;
      }
      else if (name.equals("stringValue")) {
        stringValueField = field;
      }
      else if (name.equals("length")) {
        lengthField = field;
      }
      else if (name.equals("index")) {
        indexField = field;
      }
    }

    evaluateMethod = classType.concreteMethodByName("evaluate",
                          "(Ljava/lang/Object;Ljava/lang/Object;Ljava/lang/Object;)Lorg/jetbrains/nashorn/NashornDebuggerSupport$VariableDescriptor;");

    NashornPositionManagerFactory.LOG.assertTrue(evaluateMethod != null);
    NashornPositionManagerFactory.LOG.assertTrue(getPropertiesMethod != null);
    NashornPositionManagerFactory.LOG.assertTrue(getIndexedValuesMethod != null);
  }

  /**
   * Builds a java.net.URL in the target VM by calling its String constructor with this URL's text.
   * It uses the first loaded class with the matching name, and assumes the VM has loaded that
   * class.
   */
  private static Value mirrorOf(@NotNull URL data, @NotNull ThreadReference thread) throws Exception {
    String className = data.getClass().getCanonicalName();
    ClassType clazz = (ClassType)thread.virtualMachine().classesByName(className).get(0);

    List<StringReference> arguments = new ArrayList<StringReference>();
    arguments.add(thread.virtualMachine().mirrorOf(data.toString()));
    return clazz.newInstance(thread, clazz.concreteMethodByName("<init>", "(Ljava/lang/String;)V"), arguments, ObjectReference.INVOKE_SINGLE_THREADED);
  }

  /**
   * Creates a target-VM array of the same type and length and fills each slot with a remote copy
   * of the matching local URL. An empty input gives an empty remote array.
   */
  private static ObjectReference mirrorOf(@NotNull URL[] data, @NotNull ThreadReference thread) throws Exception {
    int size = data.length;
    String className = data.getClass().getCanonicalName();
    ArrayType clazz = (ArrayType)thread.virtualMachine().classesByName(className).get(0);
    ArrayReference array = clazz.newInstance(size);
    for (int i = 0, length = data.length; i < length; i++) {
      URL item = data[i];
      array.setValue(i, mirrorOf(item, thread));
    }
    return array;
  }

  /**
   * Calls Class.forName(name, true, loader) in the target VM, so the class is also initialised
   * there. Returns null if the call yields anything other than a class object.
   */
  private static ReferenceType getClass(@NotNull ThreadReference thread, @NotNull String name, @NotNull ClassLoaderReference classLoader) throws Exception {
    ReferenceType type = null;
    VirtualMachine vm = thread.virtualMachine();
    ClassType clazz = (ClassType)vm.classesByName("java.lang.Class").get(0);
    Method method = clazz.concreteMethodByName("forName", "(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;");

    List<Value> arguments = new ArrayList<Value>();
    arguments.add(vm.mirrorOf(name));
    arguments.add(vm.mirrorOf(true));
    arguments.add(classLoader);

    Value value = clazz.invokeMethod(thread, method, arguments, ClassType.INVOKE_SINGLE_THREADED);
    if (value instanceof ClassObjectReference) {
      type = ((ClassObjectReference)value).reflectedType();
    }
    return type;
  }


  static NashornDebuggerSupportWrapper get(@NotNull ThreadReference thread, @NotNull JdiValueManager valueManager) throws Exception {
    // The cache is per debug process, so a new process, or a restarted one, loads the support jar
    // again.
    NashornDebuggerSupportWrapper debuggerSupport = DEBUGGER_SUPPORT.get(valueManager.getProcessLevelCache());
    if (debuggerSupport == null) {
      ClassType urlClassLoaderType = (ClassType)thread.virtualMachine().classesByName("java.net.URLClassLoader").get(0);

      // The jar is taken from the IDE's pre-installed plugins directory. The debuggee opens it
      // from this same path, so both must see the same file system.
      File jar = new File(PathManager.getPreInstalledPluginsPath(), FileUtil.toSystemDependentName("JavaScriptDebugger/nashorn-debugger-support.jar"));
      LOG.assertTrue(jar.exists());

      List<ObjectReference> arguments = new SmartList<ObjectReference>();
      arguments.add(mirrorOf(new URL[]{jar.toURI().toURL()}, thread));
      Method constructor = urlClassLoaderType.concreteMethodByName("<init>", "([Ljava/net/URL;)V");
      // Parent-less constructor form: the new loader delegates to the system class loader by
      // default, so the support classes can see Nashorn classes visible from there.
      ClassLoaderReference classLoader = (ClassLoaderReference)urlClassLoaderType.newInstance(thread, constructor, arguments, ObjectReference.INVOKE_SINGLE_THREADED);

      debuggerSupport = new NashornDebuggerSupportWrapper((ClassType)getClass(thread, "org.jetbrains.nashorn.NashornDebuggerSupport", classLoader),
                                                          getClass(thread, "org.jetbrains.nashorn.NashornDebuggerSupport$VariableDescriptor", classLoader).fields());

      DEBUGGER_SUPPORT.set(valueManager.getProcessLevelCache(), debuggerSupport);
    }
    return debuggerSupport;
  }

  @NotNull
  public ArrayReference getProperties(@NotNull ObjectReference object, @NotNull ThreadReference thread)
    throws InvocationException, InvalidTypeException, ClassNotLoadedException, IncompatibleThreadStateException {
    List<Value> arguments = new SmartList<Value>();
    arguments.add(object);
    // The invoke options are 0 rather than single-threaded, so other suspended threads may run
    // while the call executes. The result is an array of descriptor objects to pass to getValues.
    ArrayReference value =  (ArrayReference)classType.invokeMethod(thread, getPropertiesMethod, arguments, 0);
    if (value == null) {
      throw new IllegalStateException();
    }
    return value;
  }

  @NotNull
  public ArrayReference getIndexedValues(@NotNull ObjectReference object, @NotNull ThreadReference thread, int start, int maxCount)
    throws InvocationException, InvalidTypeException, ClassNotLoadedException, IncompatibleThreadStateException {
    List<Value> arguments = new ArrayList<Value>();
    arguments.add(object);
    arguments.add(thread.virtualMachine().mirrorOf(start));
    arguments.add(thread.virtualMachine().mirrorOf(maxCount));
    ArrayReference value =  (ArrayReference)classType.invokeMethod(thread, getIndexedValuesMethod, arguments, 0);
    if (value == null) {
      throw new IllegalStateException();
    }
    return value;
  }

  /**
   * All accessors below take the map built by getValues for one descriptor object and cast the
   * stored value to the type the descriptor declares.
   */
  @NotNull
  public String getName(@NotNull Map<Field, Value> objectDescriptor) {
    String name = ((StringReference)objectDescriptor.get(nameField)).value();
    if (name == null) {
      throw new IllegalStateException();
    }
    return name;
  }

  /**
   * Returns the raw int code stored by the support library; its meaning is defined there.
   */
  public int getType(@NotNull Map<Field, Value> objectDescriptor) {
    return ((IntegerValue)objectDescriptor.get(typeField)).value();
  }

  @NotNull
  public ObjectReference getValue(@NotNull Map<Field, Value> objectDescriptor) {
    ObjectReference value = (ObjectReference)objectDescriptor.get(vmValueField);
    if (value == null) {
      throw new IllegalStateException();
    }
    return value;
  }

  public String getStringValue(@NotNull Map<Field, Value> objectDescriptor) {
    StringReference stringValue = (StringReference)objectDescriptor.get(stringValueField);
    return stringValue.value();
  }

  public int getLength(@NotNull Map<Field, Value> objectDescriptor) {
    return ((IntegerValue)objectDescriptor.get(lengthField)).value();
  }

  public int getIndex(@NotNull Map<Field, Value> objectDescriptor) {
    return ((IntegerValue)objectDescriptor.get(indexField)).value();
  }

  @NotNull
  public ObjectReference evaluate(@NotNull String expression, @Nullable ObjectReference scope, @Nullable ObjectReference self, @NotNull EvaluationContext evaluationContext) throws Exception {
    List<Value> arguments = new ArrayList<Value>();
    arguments.add(evaluationContext.getSuspendContext().getThread().getThreadReference().virtualMachine().mirrorOf(expression));
    arguments.add(scope);
    arguments.add(self);
    ObjectReference value = (ObjectReference)((DebugProcessImpl)evaluationContext.getDebugProcess()).invokeMethod(evaluationContext, classType, evaluateMethod, arguments, true);
    if (value == null) {
      throw new IllegalStateException();
    }
    return value;
  }

  @NotNull
  public Map<Field, Value> getValues(@NotNull ObjectReference objectDescriptor) {
    // One bulk read of all descriptor fields. The accessors look up entries in the returned map by
    // the fields cached in the constructor.
    Map<Field, Value> values = objectDescriptor.getValues(fields);
    if (values == null) {
      throw new IllegalStateException();
    }
    return values;
  }
}
