/*
 * Adds the paused frame's local variables to basic completion at any position. It does so only in
 * the console file of the current session, only when that session is a JavaScript debug process,
 * and only while it is suspended.
 */
package com.intellij.javascript.debugger

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionProvider
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.patterns.PlatformPatterns
import com.intellij.util.ProcessingContext
import com.intellij.xdebugger.XDebuggerManager

/** Offers the local variables of the paused frame in the console of a JavaScript debug session while it is suspended. */
class JavaScriptDebuggerCompletionContributor : CompletionContributor() {
  init {
    extend(CompletionType.BASIC, PlatformPatterns.psiElement(), object : CompletionProvider<CompletionParameters>() {
      override fun addCompletions(parameters: CompletionParameters, context: ProcessingContext, result: CompletionResultSet) {
        val file = parameters.originalFile
        // Any other kind of current session, or no session at all, ends the provider without
        // results.
        val process = XDebuggerManager.getInstance(file.project).currentSession?.debugProcess as? JavaScriptDebugProcess<*> ?: return
        if (!process.session.isSuspended) return
        // Completion in any file other than this session's JavaScript console, including ordinary
        // editors, is left to other contributors.
        if ((process.getJSConsoleView(false) as? LanguageConsoleView)?.virtualFile != file.virtualFile) return
        val holder = process.localVariablesHolder
        // Blocks the completion for at most 5000 ms while the variables load. Only a result of
        // true adds the lookup elements.
        if (holder.variablesLoader.get().blockingGet(5000) == true) {
          result.addAllElements(holder.lookupElements)
        }
      }
    })
  }
}
