// Stand-in for the debugger library's JavaScriptDebugAware: lets other plug-ins take part in JavaScript debugging.
package com.jetbrains.javascript.debugger

import com.intellij.javascript.debugger.NameMapper
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.psi.PsiElement
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import org.jetbrains.debugger.MemberFilter

abstract class JavaScriptDebugAware {
  open val breakpointTypeClass: Class<out XLineBreakpointType<*>>?
    get() = null

  open fun createMemberFilter(nameMapper: NameMapper?, element: PsiElement, end: Int): MemberFilter? = null

  open fun normalizeMemberName(name: String): String? = null

  companion object {
    @JvmField
    val EP_NAME: ExtensionPointName<JavaScriptDebugAware> = ExtensionPointName.create("com.jetbrains.javaScriptDebugAware")
  }
}
