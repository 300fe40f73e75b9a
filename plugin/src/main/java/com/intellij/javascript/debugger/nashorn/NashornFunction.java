package com.intellij.javascript.debugger.nashorn;

import com.jetbrains.debugger.jdi.JdiValueManager;
import com.sun.jdi.ObjectReference;
import com.sun.jdi.ThreadReference;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.debugger.values.ValueType;

/**
 * Script function on the debuggee side; its value string is the function's source text.
 */
final class NashornFunction extends NashornObject {
  NashornFunction(@NotNull ObjectReference objectReference, @Nullable String sourceText,
                  @NotNull ThreadReference threadReference, @NotNull JdiValueManager valueManager) {
    super(ValueType.FUNCTION, objectReference, sourceText, threadReference, valueManager);
  }
}
