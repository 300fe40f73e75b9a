package com.intellij.javascript.debugger.console

import com.intellij.openapi.project.Project
import com.intellij.xdebugger.impl.ui.tree.XDebuggerTree

/** A debugger tree that is never shown: the console renders its nodes itself. */
class HeadlessDebuggerTree(project: Project) : XDebuggerTree(project)
