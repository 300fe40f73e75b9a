package com.jetbrains.javascript.debugger;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.xdebugger.breakpoints.XLineBreakpointType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * <p>Additional support for Breakpoints.</p>
 * <p>In case other file type than JavaScript is used to develop JavaScript it's required to mark this file type as Debug Aware in
 * <code>plugin.xml</code></p>
 * <pre>
 * <code>&lt;extensions defaultExtensionNs="com.jetbrains"&gt;<br>
 * &nbsp;&nbsp;&nbsp;&nbsp;&lt;javaScriptBreakpointAwareFileType fileType="JSCAddition"/&gt;<br>
 * &lt;/extensions&gt;</code>
 * </pre>
 */
public abstract class JavaScriptDebugAwareBreakpointTypeManager {
  /**
   * Each registered manager may supply one extra line breakpoint type for a project; despite its
   * name, getBreakpointTypeClass returns a type instance, or null if it has none.
   */
  public static final ExtensionPointName<JavaScriptDebugAwareBreakpointTypeManager> EP_NAME =
    ExtensionPointName.create("com.jetbrains.javaScriptDebugAwareBreakpointType");

  /**
   * Get additional breakpoint type
   * @return breakpoint type or null
   */
  @Nullable
  public abstract XLineBreakpointType<?> getBreakpointTypeClass(@NotNull Project project);
}
