/*
 * The editor console keeps every printed run, as text with its content type, in a copy-on-write
 * list, and shows the same text in a read-only text area above the input editor. Most
 * LanguageConsoleView calls delegate to the execution editor or to the helper. VM console messages
 * arrive through the builder from getMessageBuilder, which only records tasks. Nothing is shown
 * until the builder's print replays those tasks, which then call back into print and
 * printHyperlink here. Printed links and inspectable values are collected in their own lists
 * beside the runs.
 */
package com.intellij.javascript.debugger.console

import com.jetbrains.javascript.debugger.ConsolePrinter
import com.intellij.execution.console.ConsoleExecutionEditor
import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.lang.Language
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import java.awt.BorderLayout
import java.util.concurrent.locks.ReentrantReadWriteLock
import javax.swing.JComponent
import javax.swing.JPanel
import javax.swing.JScrollPane
import javax.swing.JTextArea

/** Marks console lines with where they came from (the gutter of the editor console). */
class EditorConsoleGutterProvider(val debugProcess: JavaScriptDebugProcess<*>, val printer: ConsolePrinter, val isLineRelationshipComputable: Boolean)

/**
 * The editor-based debug console, used when no HTML panel is available: the printed output above, the input editor
 * below. The output is kept as text with the type of each printed run.
 */
class JSConsoleView(private val lock: ReentrantReadWriteLock,
                    private val helper: LanguageConsoleImpl.Helper,
                    val gutterProvider: EditorConsoleGutterProvider,
                    val debugProcess: JavaScriptDebugProcess<*>) : JPanel(BorderLayout()), LanguageConsoleView, WebConsole {
  private val executionEditor = ConsoleExecutionEditor(helper)
  private val output = JTextArea()
  /**
   * Each entry is one print call; text, getContentSize and printedRuns are all derived from this
   * list, while the text area only mirrors it.
   */
  private val runs = java.util.concurrent.CopyOnWriteArrayList<Pair<String, ConsoleViewContentType>>()

  init {
    output.isEditable = false
    add(JScrollPane(output), BorderLayout.CENTER)
    add(executionEditor.component, BorderLayout.SOUTH)
    // dispose below is empty, so the execution editor is released only through this registration
    // when the view is disposed.
    Disposer.register(this, executionEditor)
  }

  /** The printed text and its output types, in order. */
  val printedRuns: List<Pair<String, ConsoleViewContentType>>
    get() = runs

  /**
   * The runs are joined with no separator, so runs "a" and "b\n" give "ab\n".
   */
  val text: String
    get() = runs.joinToString("") { it.first }

  override fun print(text: String, contentType: ConsoleViewContentType) {
    // The run is recorded synchronously under the shared write lock, so readers of runs see the
    // text before the text area does.
    lock.writeLock().lock()
    try {
      runs.add(text to contentType)
    }
    finally {
      lock.writeLock().unlock()
    }
    // Swing components must be changed on the event dispatch thread, and print may be called from
    // other threads, so the append is queued there and can lag behind runs.
    javax.swing.SwingUtilities.invokeLater { output.append(text) }
  }

  /** The printed links, each with the text it shows. */
  val hyperlinks = java.util.concurrent.CopyOnWriteArrayList<Pair<String, com.intellij.execution.filters.HyperlinkInfo>>()

  override fun printHyperlink(hyperlinkText: String, info: com.intellij.execution.filters.HyperlinkInfo) {
    // The link is recorded first and then printed as plain output, so its text also lands in runs
    // and in the text area.
    hyperlinks.add(hyperlinkText to info)
    print(hyperlinkText, ConsoleViewContentType.NORMAL_OUTPUT)
  }

  override fun clear() {
    runs.clear()
    debugProcess.consoleCleared()
    // invokeLater runs in order, so the text area is emptied only after any appends queued before
    // this call.
    javax.swing.SwingUtilities.invokeLater { output.text = "" }
  }

  /**
   * The sum of all run lengths, e.g. runs "ab" and "\n" give 3.
   */
  override fun getContentSize(): Int = runs.sumOf { it.first.length }

  override fun attachToProcess(processHandler: ProcessHandler) {
  }

  override fun getComponent(): JComponent = this

  override fun getPreferredFocusableComponent(): JComponent = executionEditor.editor.contentComponent

  override fun getProject(): Project = helper.project

  override fun getTitle(): String = helper.title

  override fun setTitle(title: String) {
    helper.title = title
  }

  /**
   * Throws if the helper has no file.
   */
  override fun getFile(): PsiFile = helper.file!!

  override fun getVirtualFile(): VirtualFile = executionEditor.virtualFile

  override fun getCurrentEditor(): EditorEx = executionEditor.currentEditor

  override fun getConsoleEditor(): EditorEx = executionEditor.editor

  override fun getEditorDocument(): Document = executionEditor.document

  /**
   * This is the same editor as getConsoleEditor; printed output lives in the text area, not in an
   * editor.
   */
  override fun getHistoryViewer(): EditorEx = executionEditor.editor

  override fun getLanguage(): Language = helper.language

  override fun setLanguage(language: Language) {
    helper.language = language
  }

  override fun getPrompt(): String? = executionEditor.prompt

  override fun getPromptAttributes(): ConsoleViewContentType = executionEditor.promptAttributes

  override fun setPromptAttributes(textAttributes: ConsoleViewContentType) {
    executionEditor.promptAttributes = textAttributes
  }

  override fun setPrompt(prompt: String?) {
    executionEditor.prompt = prompt
  }

  override fun setEditable(editable: Boolean) {
    executionEditor.isEditable = editable
  }

  override fun isEditable(): Boolean = executionEditor.isEditable

  override fun setInputText(inputText: String) {
    executionEditor.document.setText(inputText)
  }

  override fun setConsoleEditorEnabled(consoleEditorEnabled: Boolean) {
    // Enabling the input editor only toggles its component's visibility, and
    // isConsoleEditorEnabled reads back that same flag.
    executionEditor.component.isVisible = consoleEditorEnabled
  }

  override fun isConsoleEditorEnabled(): Boolean = executionEditor.component.isVisible

  override fun dispose() {
  }

  /** Values printed by console messages, in order; each expands through its variable view's children. */
  val printedValues = java.util.concurrent.CopyOnWriteArrayList<org.jetbrains.debugger.VariableView>()

  override fun increaseLastMessageRepeatCount() {
  }

  /** Messages print as lines of text; an object prints its description and is kept to be expanded. */
  override fun getMessageBuilder(vm: org.jetbrains.debugger.Vm): ConsoleMessageBuilder = object : ConsoleMessageBuilder(this, debugProcess) {
    // Every value stored by printAndStoreValueToInspect is viewed through this context, which uses
    // the VM's evaluate context and is not offered as a watch expression.
    private val context = object : org.jetbrains.debugger.VariableContext {
      override fun getEvaluateContext() = vm.evaluateContext

      override fun watchableAsEvaluationExpression() = false

      override fun getViewSupport() = debugProcess.debuggerViewSupport

      override fun getVm() = vm
    }

    // Nothing is recorded here, so lines carry only the content types passed to append.
    override fun startMessage(contentType: ConsoleViewContentType, source: String?) {}

    override fun endMessage() = newLine()

    override fun printIndent() {
      getTasks().add(com.intellij.util.Consumer { printer -> printer.printIndent() })
    }

    // The collapsed flag is ignored; the group name is printed on its own line after the printer's
    // group start.
    override fun groupStart(groupName: String, collapsed: Boolean) {
      getTasks().add(com.intellij.util.Consumer { printer -> printer.groupStart() })
      append(groupName)
      newLine()
    }

    override fun groupEnd() {
      getTasks().add(com.intellij.util.Consumer { printer -> printer.groupEnd() })
      newLine()
    }

    override fun append(text: String, contentType: ConsoleViewContentType, style: String?) {
      // The printer passed at replay is ignored: the text always goes to this view's print.
      getTasks().add(com.intellij.util.Consumer { print(text, contentType) })
    }

    /** One line a frame: its function and a link to its source position. */
    override fun printStackTrace(contentType: ConsoleViewContentType, stackTrace: org.jetbrains.wip.protocol.runtime.StackTraceValue?) {
      // A null stack trace prints nothing; each frame starts a new line, e.g. an unnamed frame
      // gives "    at (anonymous function) " followed by its link.
      for (frame in stackTrace?.callFrames().orEmpty()) {
        newLine()
        append("    at ${frame.functionName().ifEmpty { "(anonymous function)" }} ", contentType)
        addHyperLink(frame.url(), frame.getLineNumber(), frame.getColumnNumber(), frame.functionName(), true, frame.scriptId())
      }
    }

    override fun printAndStoreValueToInspect(value: org.jetbrains.debugger.values.Value, expression: String?, contentType: ConsoleViewContentType, xmlView: Boolean) {
      // The description is computed now, while the VariableView is built only at replay; a
      // non-object value with no string prints "undefined".
      val description = if (value is org.jetbrains.debugger.values.ObjectValue) org.jetbrains.debugger.getObjectValueDescription(value) else value.valueString ?: "undefined"
      getTasks().add(com.intellij.util.Consumer {
        // The name is the expression when given, else the description, and printedValues fills in
        // the same order as the printed text.
        printedValues.add(org.jetbrains.debugger.VariableView(org.jetbrains.debugger.VariableImpl(expression ?: description, value), context))
        print(description, contentType)
      })
    }

    // Message links print as plain URL text; the position and script are not used.
    override fun addMessageLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?) =
      append(url)

    /** A link to the source position when the script is known, else the URL as text. */
    override fun addHyperLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?) {
      getTasks().add(com.intellij.util.Consumer {
        // The source is looked up only at replay, not when the link is added.
        val info = debugProcess.getSourceInfo(vm, scriptId, url, functionName, suggestedLine, suggestedColumn)
        // Lines are zero-based and shown one-based, e.g. suggestedLine 9 prints "url:10".
        if (info == null) print("$url:${suggestedLine + 1}", ConsoleViewContentType.NORMAL_OUTPUT)
        else printHyperlink("${info.file.name}:${info.line + 1}", com.intellij.execution.filters.OpenFileHyperlinkInfo(info.createNavigatable(project)))
      })
    }

    // The tasks are not removed, so each call replays all of them again.
    override fun print(consolePrinter: ConsolePrinter) = getTasks().forEach { it.consume(consolePrinter) }
  }
}
