/*
 * Gives the debugger's class-filter extension a fixed set of package patterns: the Nashorn
 * engine's runtime, parser, objects, IR, code generation, lookup and API packages, plus
 * jdk.internal.
 */
package com.intellij.javascript.debugger.nashorn;

import com.intellij.ui.classFilter.ClassFilter;
import com.intellij.ui.classFilter.DebuggerClassFilterProvider;

import java.util.Arrays;
import java.util.List;

final class NashornSteppingClassFilterProvider implements DebuggerClassFilterProvider {
  /**
   * Each pattern ends in ".*", so it covers a whole package. The list is built once from
   * Arrays.asList and has a fixed size.
   */
  private static final List<ClassFilter> FILTERS = Arrays.asList(new ClassFilter("jdk.nashorn.internal.runtime.*"),
                                                                 new ClassFilter("jdk.nashorn.internal.parser.*"),
                                                                 new ClassFilter("jdk.nashorn.internal.objects.*"),
                                                                 new ClassFilter("jdk.nashorn.internal.ir.*"),
                                                                 new ClassFilter("jdk.nashorn.internal.codegen.*"),
                                                                 new ClassFilter("jdk.nashorn.internal.lookup.*"),
                                                                 new ClassFilter("jdk.nashorn.api.*"),
                                                                 new ClassFilter("jdk.internal.*"));

  @Override
  public List<ClassFilter> getFilters() {
    // Every call returns the same list instance, which cannot be added to or removed from.
    return FILTERS;
  }
}
