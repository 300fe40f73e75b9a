/*
 * Implements a debugger console panel: a history view fills the centre and a one-line input editor
 * with a prompt icon sits below it. Output is not drawn directly. Print and message calls queue
 * runnables in `deferredTasks`, and a coalesced `FlushRequest` on the Swing-thread alarm later
 * drains that queue in one batch of the history view. Every method that queues prints or drains
 * the queue takes the write side of the shared `contentLock`. To do so it first drops the current
 * thread's read holds and takes them back afterwards. `MessageBuilder` records console-protocol
 * calls as consumers and replays them, in order, against a printer that routes back into this
 * view.
 */
package com.intellij.javascript.debugger.console

import com.jetbrains.javascript.debugger.ConsolePrinter
import com.intellij.execution.ExecutionBundle
import com.intellij.execution.console.ConsoleExecutionEditor
import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.execution.filters.Filter
import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.filters.OpenFileHyperlinkInfo
import com.intellij.execution.impl.ConsoleViewUtil
import com.intellij.execution.process.ProcessHandler
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.icons.AllIcons
import com.intellij.ide.highlighter.HighlighterFactory
import com.intellij.ide.util.PsiNavigationSupport
import com.intellij.idea.ActionsBundle
import com.intellij.injected.editor.EditorWindow
import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.lang.Language
import com.intellij.navigation.ItemPresentation
import com.intellij.openapi.actionSystem.ActionUpdateThread
import com.intellij.openapi.actionSystem.AnAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.actionSystem.Toggleable
import com.intellij.openapi.actionSystem.ex.ActionUtil
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.Document
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorColorsScheme
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.editor.ex.util.LexerEditorHighlighter
import com.intellij.openapi.editor.highlighter.EditorHighlighter
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.DumbAwareAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.ui.popup.JBPopupFactory
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.TextRange
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiFile
import com.intellij.psi.impl.source.tree.injected.InjectedLanguageUtil
import com.intellij.ui.SimpleColoredText
import com.intellij.ui.awt.RelativePoint
import com.intellij.ui.border.CustomLineBorder
import com.intellij.util.Alarm
import com.intellij.util.Consumer
import com.intellij.util.DocumentUtil
import com.intellij.util.IconUtil
import com.intellij.util.SystemProperties
import com.intellij.util.Url
import com.intellij.util.ui.UIUtil
import com.intellij.xdebugger.frame.XValue

import java.awt.BorderLayout
import java.awt.Color
import java.awt.Component
import java.awt.Dimension
import java.awt.FontMetrics
import java.awt.Graphics
import java.awt.Point
import java.util.ArrayList
import java.util.HashSet
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.locks.ReentrantReadWriteLock

import javax.naming.OperationNotSupportedException
import javax.swing.Icon
import javax.swing.JComponent
import javax.swing.JPanel

import kotlin.collections.mutableListOf
import kotlin.math.max

import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.ScriptDebuggerUrls
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariableView
import org.jetbrains.debugger.getObjectValueDescription
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueType
import org.jetbrains.wip.protocol.runtime.CallFrameValue
import org.jetbrains.wip.protocol.runtime.StackTraceValue

/**
 * The primary constructor takes the lock and HTML panel from outside, so a caller can share
 * `contentLock` with other code. The secondary constructor creates a fresh lock and a panel using
 * the available renderer.
 */
class WebConsoleView(
  private val contentLock: ReentrantReadWriteLock,
  val helper: LanguageConsoleImpl.Helper,
  val debugProcess: JavaScriptDebugProcess<*>,
  htmlPanel: ConsoleHtmlPanel
) : JPanel(BorderLayout()), LanguageConsoleView, WebConsole {
  constructor(helper: LanguageConsoleImpl.Helper, debugProcess: JavaScriptDebugProcess<*>)
    : this(ReentrantReadWriteLock(), helper, debugProcess, ConsoleHtmlPanel(ConsoleHtmlPanelProvider.createAvailableRenderer(helper.project)))
  /**
   * Flush delay in milliseconds, read from the `console.flush.delay.ms` system property and
   * defaulting to 200. Ordinary output waits this long, so a burst of prints is drained by a
   * single flush.
   */
  private val DEFAULT_FLUSH_DELAY = SystemProperties.getIntProperty("console.flush.delay.ms", 200)

  internal val consoleExecutionEditor: ConsoleExecutionEditor

  private val executionPanel = JPanel(BorderLayout())

  internal val settings: WebConsoleViewSettings

  private val historyView: WebConsoleHistoryView


  private val swingAlarm: Alarm
  /**
   * Pending flush requests. Every `FlushRequest` equals every other, so this set holds at most
   * one, which stops the alarm from being flooded.
   */
  private val currentRequests: HashSet<Runnable>
  /**
   * Work waiting for the next flush, in arrival order. It is concurrent because producers on any
   * thread append while `flushDeferred` drains it on the Swing thread.
   */
  private val deferredTasks = ConcurrentLinkedQueue<Runnable>()
  /**
   * The old header is removed before the new one is added at NORTH. `field` is assigned last so
   * that `remove` still sees the previous component.
   */
  var headerComponent: Component? = null
    set(header) {
      if (field != null) {
        remove(field)
      }
      if (header != null) {
        add(header, BorderLayout.NORTH)
      }
      revalidate()
      repaint()
      field = header
    }
  private var searchSession: WebConsoleSearchSession? = null
  private var domPresentationProvider: DOMPresentationProvider? = null
  /**
   * Volatile because `clear` may read it on a thread other than the one that runs `dispose`.
   */
  @Volatile
  private var disposed = false
  private val keyListener = ConsoleKeyListener(this)

  init {
    consoleExecutionEditor = ConsoleExecutionEditor(helper)
    settings = WebConsoleViewSettings()
    historyView = WebConsoleHistoryView(project, settings, htmlPanel)
    // The alarm runs requests on the Swing thread, and it is disposed together with this view
    // because `this` is passed as its parent.
    swingAlarm = Alarm(Alarm.ThreadToUse.SWING_THREAD, this)
    currentRequests = HashSet()

    helper.setupEditor(consoleExecutionEditor.editor)
    consoleExecutionEditor.initComponent()
    consoleExecutionEditor.setPrompt(null)
    consoleExecutionEditor.getEditor().getGutter().closeAllAnnotations()


    add(historyView.getComponent(), BorderLayout.CENTER)
    add(executionPanel, BorderLayout.SOUTH)

    executionPanel.add(consoleExecutionEditor.component)

    // The prompt icon is built from the current editor's colour scheme, so it matches the console
    // font size from the start.
    val iconHolder = IconHolder(AllIcons.Debugger.PromptInput, consoleExecutionEditor.getCurrentEditor().colorsScheme)
    executionPanel.add(iconHolder, BorderLayout.WEST)

    executionPanel.border = CustomLineBorder(borderColor, 1, 0, 0, 0)
    background = EditorColorsManager.getInstance().globalScheme.defaultBackground


    // The connection is tied to this view's lifetime. On a scheme change it reapplies the
    // background, the icon scale and the theme-dependent border. A null scheme falls back to the
    // global scheme.
    val connection = project.messageBus.connect(this)
    connection.subscribe<EditorColorsListener>(EditorColorsManager.TOPIC, EditorColorsListener { newScheme ->
      val scheme = newScheme ?: EditorColorsManager.getInstance().globalScheme
      background = scheme.defaultBackground
      iconHolder.updateScheme(scheme)
      executionPanel.border = CustomLineBorder(borderColor, 1, 0, 0, 0)
    })
    historyView.addKeyListener(keyListener)

    // The input editor and the history view are disposed along with this panel.
    Disposer.register(this, consoleExecutionEditor)
    Disposer.register(this, historyView)
  }

  /**
   * Only the top border line uses this colour: a dark grey under Darcula, a light grey otherwise.
   */
  private val borderColor: Color
    get() = if (UIUtil.isUnderDarcula())
      Color(58, 58, 58)
    else
      Color(240, 240, 240)

  override fun getComponent(): JComponent {
    return this
  }

  /**
   * Clears the output. `ReentrantReadWriteLock` cannot upgrade a read hold to a write hold, so
   * this thread's read holds are released first and retaken in `finally`, before the write lock is
   * released. For example, with two read holds and no write hold, both are dropped, the write lock
   * is taken, then two reads are relocked. If the thread already owns the write lock, `readCount`
   * is 0 and the reentrant write lock is simply taken again.
   */
  override fun clear() {
    val lock = contentLock
    val readLock = lock.readLock()
    val readCount = if (lock.writeHoldCount == 0) lock.readHoldCount else 0

    // read holds must be released before the write lock can be taken
    for (i in 0 until readCount) {
      readLock.unlock()
    }

    val writeLock = lock.writeLock()
    writeLock.lock()


    try {
      // Pending flushes are cancelled and queued output is discarded before the clear is
      // scheduled, so nothing queued earlier can reappear after the history is emptied.
      cancelAllFlushRequests()
      deferredTasks.clear()

      // After `dispose`, no request is scheduled on the alarm.
      if (!disposed) {
        swingAlarm.addRequest({ this.historyView.clear() }, 0)
      }
    }finally {
      for (i in 0 until readCount) {
        readLock.lock()
      }
      writeLock.unlock()
    }
  }

  /**
   * The set and the alarm are reset under the same monitor that `addFlushRequest` uses. This keeps
   * them in step, so the next print schedules a flush again.
   */
  private fun cancelAllFlushRequests() {
    synchronized(currentRequests) {
      currentRequests.clear()
      swingAlarm.cancelAllRequests()

    }
  }

  override fun scrollTo(offset: Int) {
    throw UnsupportedOperationException()
  }

  override fun attachToProcess(processHandler: ProcessHandler) {
    throw UnsupportedOperationException()
  }

  override fun setOutputPaused(value: Boolean) {
    throw UnsupportedOperationException()
  }

  override fun isOutputPaused(): Boolean {
    return false
  }

  /**
   * Taking the read lock makes this wait while a writer is queueing output or draining the queue.
   */
  override fun hasDeferredOutput(): Boolean {
    val lock = contentLock
    val readLock = lock.readLock()
    readLock.lock()
    try {
      return deferredTasks.size > 0
    }finally {
      readLock.unlock()
    }
  }

  override fun performWhenNoDeferredOutput(runnable: Runnable) {
    // Queued output is flushed first: the runnable waits behind it in the deferred queue.
    if (hasDeferredOutput()) deferredTasks.add(runnable) else runnable.run()
  }

  override fun setHelpId(helpId: String) {
    throw UnsupportedOperationException()
  }

  override fun addMessageFilter(filter: Filter) {
    throw UnsupportedOperationException()
  }

  override fun printHyperlink(hyperlinkText: String, info: HyperlinkInfo?) {
    // Source links and message links differ only in their `LinkType`. `addHyperLink` and
    // `addMessageLink` in `MessageBuilder` pick between them.
    print(HyperLink(hyperlinkText, ConsoleViewContentType.NORMAL_OUTPUT, info, LinkType.SOURCE))
  }

  fun printMessageHyperlink(hyperlinkText: String, info: HyperlinkInfo?) {
    print(HyperLink(hyperlinkText, ConsoleViewContentType.NORMAL_OUTPUT, info, LinkType.MESSAGE))
  }

  /**
   * A fixed positive size, so `ClearAllAction` is always enabled.
   */
  override fun getContentSize(): Int {
    return 1
  }

  override fun createConsoleActions(): Array<AnAction> {
    // Search is reachable only through its shortcut, registered on this panel. It is not part of
    // the returned toolbar actions.
    val searchAction = SearchAction()
    searchAction.registerCustomShortcutSet(component, this)

    return arrayOf(ScrollToTheEndToolbarAction(historyView), ClearAllAction(this), FilterAction())
  }

  override fun getPreferredFocusableComponent(): JComponent {
    return consoleExecutionEditor.editor.contentComponent
  }

  override fun canPause(): Boolean {
    return false
  }

  override fun allowHeavyFilters() {
    throw UnsupportedOperationException()
  }

  internal fun historyView(): WebConsoleHistoryView {
    return historyView
  }

  /**
   * The public entry point: it takes the write lock, then delegates to the styled overload.
   */
  override fun print(text: String, contentType: ConsoleViewContentType) {
    val lock = contentLock
    val readLock = lock.readLock()
    val readCount = if (lock.writeHoldCount == 0) lock.readHoldCount else 0

    for (i in 0 until readCount) {
      readLock.unlock()
    }

    val writeLock = lock.writeLock()
    writeLock.lock()


    try {
      print(text, contentType, null)
    }finally {
      for (i in 0 until readCount) {
        readLock.lock()
      }
      writeLock.unlock()
    }
  }

  /**
   * `style` and `coloredText` are passed through to the queued `Text` entity. The existing marker
   * check turns the special character into a message start instead of printed text.
   */
  fun print(text: String, contentType: ConsoleViewContentType, style: String?, coloredText: SimpleColoredText? = null) {
    // a lone zero-width non-joiner marks the start of an evaluation result
    if (text == "\u200C") {
      startMessage(MessageType.EVAL_OUT, contentType)
    }
    else {
      print(Text(text, contentType, coloredText, style))
    }
  }

  override fun getProject(): Project {
    return helper.project
  }

  override fun getTitle(): String {
    return helper.getTitle()
  }

  override fun setTitle(title: String) {
    helper.title = title
  }

  override fun getFile(): PsiFile {
    // Throws if the helper currently has no file.
    return helper.getFile()!!
  }

  override fun getVirtualFile(): VirtualFile {
    return consoleExecutionEditor.getVirtualFile()
  }

  override fun getCurrentEditor(): EditorEx {
    return consoleExecutionEditor.getCurrentEditor()
  }

  override fun getConsoleEditor(): EditorEx {
    return consoleExecutionEditor.getEditor()
  }

  override fun getEditorDocument(): Document {
    return consoleExecutionEditor.getDocument()
  }

  override fun getHistoryViewer(): EditorEx {
    throw OperationNotSupportedException()
  }

  override fun getLanguage(): Language {
    return file.getLanguage()
  }

  override fun setLanguage(language: Language) {
    helper.setLanguage(language)
    helper.getFileSafe()
  }

  override fun getPrompt(): String? {
    return consoleExecutionEditor.getPrompt()
  }

  override fun getPromptAttributes(): ConsoleViewContentType {
    return consoleExecutionEditor.promptAttributes
  }

  override fun setPromptAttributes(textAttributes: ConsoleViewContentType) {
    consoleExecutionEditor.promptAttributes = textAttributes
  }

  override fun setPrompt(prompt: String?) {
    consoleExecutionEditor.setPrompt(prompt)
  }

  override fun setEditable(editable: Boolean) {
    consoleExecutionEditor.setEditable(editable)
  }

  override fun isEditable(): Boolean {
    return consoleExecutionEditor.isEditable
  }

  /**
   * Replaces the input as an undo-transparent write. Line separators are normalised first, so
   * pasted CRLF text does not break document offsets.
   */
  override fun setInputText(inputText: String) {
    DocumentUtil.writeInRunUndoTransparentAction {
      consoleExecutionEditor.getDocument().setText(StringUtil.convertLineSeparators(inputText))
    }
  }

  /**
   * Does nothing when the state is unchanged. When enabling, any editor tab open on the helper's
   * virtual file is closed before the input panel becomes visible again.
   */
  override fun setConsoleEditorEnabled(consoleEditorEnabled: Boolean) {
    if (isConsoleEditorEnabled() == consoleEditorEnabled) {
      return
    }
    if (consoleEditorEnabled) FileEditorManager.getInstance(helper.project).closeFile(helper.virtualFile)

    executionPanel.isVisible = consoleEditorEnabled
  }

  override fun isConsoleEditorEnabled(): Boolean {
    return executionPanel.isVisible
  }

  /**
   * Takes the whole input text before any change. When the input is kept, all of it is selected.
   * When it is added to history, `addToHistoryInner` echoes it and erases it only if `clearInput`
   * is true. Otherwise it is just cleared when requested. The returned string is the text as it
   * was on entry.
   */
  fun prepareExecuteAction(addToHistory: Boolean, clearInput: Boolean): String {
    val editor = currentEditor

    val document = editor.document
    val text = document.text
    val range = TextRange(0, document.textLength)
    if (!clearInput) {
      editor.getSelectionModel().setSelection(range.startOffset, range.endOffset)
    }

    if (addToHistory) {
      addToHistoryInner(range, editor, clearInput)
    }
    else if (clearInput) {
      setInputText("")
    }
    return text
  }

  /**
   * Must run on the event dispatch thread. The range is echoed into the history before the
   * optional deletion, so the echo still reads the original text. The history then scrolls to the
   * end.
   */
  protected fun addToHistoryInner(textRange: TextRange, editor: EditorEx, erase: Boolean): String {
    ApplicationManager.getApplication().assertIsDispatchThread()
    val prompt = addTextRangeToHistory(textRange, editor)

    if (erase) {
      DocumentUtil.writeInRunUndoTransparentAction {
        editor.getDocument().deleteString(textRange.startOffset, textRange.endOffset)
      }
    }
    scrollToEnd()
    return prompt
  }

  private fun scrollToEnd() {
    swingAlarm.addRequest({ historyView.scrollToEnd() }, 0)
  }

  /**
   * Echoes input with syntax colours. For an injected-language editor window, a highlighter is
   * built for the injected file over its unescaped text, and the range is cut from that text.
   * Otherwise the editor's own document and highlighter are used. Only a lexer-based highlighter
   * supplies a syntax highlighter. Any other highlighter falls back to plain `USER_INPUT` output
   * after the `EVAL_IN` message start.
   */
  private fun printWithHighlighting(inputEditor: Editor, textRange: TextRange): String {
    val text: String
    val highlighter: EditorHighlighter
    if (inputEditor is EditorWindow) {
      val injectedFile = inputEditor.getInjectedFile()
      highlighter = HighlighterFactory.createHighlighter(injectedFile.getVirtualFile(), EditorColorsManager.getInstance().globalScheme, project)
      val fullText = InjectedLanguageUtil.getUnescapedText(injectedFile, null, null)
      highlighter.setText(fullText)
      text = textRange.substring(fullText)
    }
    else {
      text = inputEditor.getDocument().getText(textRange)
      highlighter = inputEditor.getHighlighter()
    }

    val syntax = if (highlighter is LexerEditorHighlighter) highlighter.syntaxHighlighter else null
    startMessage(MessageType.EVAL_IN, ConsoleViewContentType.USER_INPUT)
    if (syntax != null) {
      ConsoleViewUtil.printWithHighlighting(this, text, syntax)
    }
    else {
      print(text, ConsoleViewContentType.USER_INPUT)
    }

    return text
  }

  /**
   * The write lock is held across the whole echo. `ConsoleViewUtil.printWithHighlighting` calls
   * back into `print` many times, and those calls reenter the write lock with `readCount` 0, so
   * print calls from other threads, which also need the write lock, cannot interleave with the
   * echoed tokens.
   */
  fun addTextRangeToHistory(textRange: TextRange, inputEditor: EditorEx): String {
    val lock = contentLock
    val readLock = lock.readLock()
    val readCount = if (lock.writeHoldCount == 0) lock.readHoldCount else 0

    for (i in 0 until readCount) {
      readLock.unlock()
    }

    val writeLock = lock.writeLock()
    writeLock.lock()


    try {
      return printWithHighlighting(inputEditor, textRange)
    }finally {
      for (i in 0 until readCount) {
        readLock.lock()
      }
      writeLock.unlock()
    }
  }

  /**
   * Queued like output, so the repeat count changes only after earlier queued messages are drawn.
   * It uses the default delay.
   */
  override fun increaseLastMessageRepeatCount() {
    deferredTasks.add(Runnable { historyView.increaseLastMessageRepeatCount() })
    addFlushRequest(DEFAULT_FLUSH_DELAY, FlushRequest())
  }

  /**
   * Each builder remembers which VM its messages came from, and uses it to resolve link locations.
   */
  override fun getMessageBuilder(vm: Vm): ConsoleMessageBuilder {
    return MessageBuilder(debugProcess, vm)
  }

  /**
   * Queues one printable entity and schedules a flush. User input asks for delay 0 so echoed
   * commands appear immediately, and everything else asks for `DEFAULT_FLUSH_DELAY`. Because at
   * most one request is pending, a request that is already waiting keeps its delay. Input printed
   * 50 ms after ordinary output is therefore drawn with it at 200 ms.
   */
  internal fun print(printableEntity: PrintableEntity) {
    val lock = contentLock
    val readLock = lock.readLock()
    val readCount = if (lock.writeHoldCount == 0) lock.readHoldCount else 0

    for (i in 0 until readCount) {
      readLock.unlock()
    }

    val writeLock = lock.writeLock()
    writeLock.lock()


    try {
      deferredTasks.add(PrintRunnable(printableEntity))
      val delay = if (printableEntity.getContentType() == ConsoleViewContentType.USER_INPUT)
        0
      else
        DEFAULT_FLUSH_DELAY
      addFlushRequest(delay, FlushRequest())
    }finally {
      for (i in 0 until readCount) {
        readLock.lock()
      }
      writeLock.unlock()
    }
  }

  /**
   * Holds a growing list of tokens so that `flushDeferred` can fold several adjacent prints into
   * one `historyView.flush` call.
   */
  private inner class PrintRunnable(token: PrintableEntity) : Runnable {
    val tokens: MutableList<PrintableEntity> = mutableListOf()

    init {
      tokens.add(token)
    }

    override fun run() {
      historyView.flush(tokens)
    }

    fun appendTokens(t : List<PrintableEntity>) {
      tokens.addAll(t)
    }
  }

  /**
   * `add` returns false while an equal request is pending, so only the first call schedules.
   * Nothing is scheduled once the alarm has been disposed.
   */
  private fun addFlushRequest(delay: Int, request: FlushRequest) {
    synchronized(currentRequests) {
      if (!swingAlarm.isDisposed() && currentRequests.add(request)) {
        swingAlarm.addRequest(request, delay)
      }
    }
  }

  /**
   * Runs on the Swing thread from `FlushRequest`. It polls the queue until it is empty, merging
   * runs of adjacent print tasks, and then executes everything inside one history batch. For
   * example, [start, print A, print B, start, print C] becomes [start, print(A,B), start,
   * print(C)]. Tasks appended during the drain, such as `startMessage`, which does not lock, are
   * picked up by the same loop.
   */
  private fun flushDeferred() {
    val lock = contentLock
    val readLock = lock.readLock()
    val readCount = if (lock.writeHoldCount == 0) lock.readHoldCount else 0

    for (i in 0 until readCount) {
      readLock.unlock()
    }

    val writeLock = lock.writeLock()
    writeLock.lock()


    try {
      val tasks: MutableList<Runnable> = ArrayList()
      var task: Runnable?
      do {
        task = deferredTasks.poll()

        // consecutive print tasks are merged into one
        while (task is PrintRunnable && deferredTasks.peek() is PrintRunnable) {
          // Only the prints directly after the current one are absorbed, so order relative to
          // non-print tasks is kept.
          task.appendTokens((deferredTasks.poll() as PrintRunnable).tokens)
        }
        if (task != null) {
          tasks.add(task)
        }
      } while (task != null)
      historyView.runInBatch { tasks.forEach { it.run() } }
    }finally {
      for (i in 0 until readCount) {
        readLock.lock()
      }
      writeLock.unlock()
    }
  }

  /**
   * `disposed` is set first so that a concurrent `clear` stops scheduling. Pending flushes and
   * queued output are then dropped. If the project is still open, any editor tab left on the
   * helper's virtual file is closed.
   */
  override fun dispose() {
    disposed = true
    swingAlarm.cancelAllRequests()
    deferredTasks.clear()

    historyView.removeKeyListener(keyListener)
    remove(historyView.getComponent())
    if (this.project.isOpen()) {
      val editorManager = FileEditorManager.getInstance(this.project)
      if (editorManager.isFileOpen(helper.virtualFile)) {
        editorManager.closeFile(helper.virtualFile)
      }
    }
  }

  /**
   * Shown as toggled on whenever any filter is applied. It is updated on a background thread, so
   * `update` only reads settings.
   */
  inner class FilterAction
    : DumbAwareAction(JSDebuggerBundle.message("js.console.filter.popup"), null, AllIcons.General.Filter), Toggleable {
    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
      Toggleable.setSelected(e.getPresentation(), settings.areFiltersApplied())
    }

    override fun actionPerformed(e: AnActionEvent) {
      showFiltersPopup()
    }
  }

  /**
   * The form starts from the current settings, and each change is pushed to the history view
   * immediately. A reset clears the history view's filters and then reloads the form from the
   * settings.
   */
  private fun showFiltersPopup() {
    val filterForm = WebConsoleFilterForm()
    filterForm.reset(settings)
    filterForm.addListener(object : WebConsoleFilterForm.FilterListener {
      override fun filtersChanged() {
        historyView.updateFromFilterSettingsUI(filterForm)
      }

      override fun filtersResetRequested() {
        historyView.resetAllFilters()
        filterForm.reset(settings)
      }
    })
    createAndShowPopup(JSDebuggerBundle.message("js.console.filter.title"), filterForm.getMainPanel())
  }

  /**
   * The popup is placed at the top-left corner of the panel's visible area, in screen coordinates.
   * `locationOnScreen` requires the panel to be showing.
   */
  private fun createAndShowPopup(title: String, jPanel: JPanel) {
    val visibleRect = component.visibleRect
    val topLeft = Point(component.locationOnScreen.x + visibleRect.x, component.locationOnScreen.y + visibleRect.y)

    val popup = JBPopupFactory.getInstance().createComponentPopupBuilder(jPanel, null)
      .setProject(project)
      .setTitle(title)
      .setMovable(true)
      .setRequestFocus(true)
      .createPopup()
    popup.show(RelativePoint.fromScreen(topLeft))
  }

  interface DOMPresentationProvider {
    fun getNodePresentation(v : Value): Promise<ItemPresentation>

    fun hasChildren(node: ItemPresentation): Boolean

    fun getChildren(node: ItemPresentation): List<ItemPresentation>

    fun highlight(node: ItemPresentation)

    fun hideHighlight(node: ItemPresentation)
  }

  /**
   * Kept here for `printValue` and passed to the history view as well.
   */
  fun setDOMViewHandler(domPresentationProvider : DOMPresentationProvider) {
    this.domPresentationProvider = domPresentationProvider
    historyView.domPresentationProvider = domPresentationProvider
  }

  /**
   * Only a `VariableView` whose value is present prints anything. An object is queued as a
   * deferred tree entity that waits for the tree to load. A DOM node, when a provider is set and
   * `xmlView` is true, waits for the provider's presentation instead. A primitive whose value
   * string is null or the text `undefined` prints `undefined` with the info content type.
   */
  fun printValue(result : XValue, xmlView : Boolean = true) {
    if (result is VariableView) {
      result.getValue()?.let { value ->
        var contentType = ConsoleViewContentType.getConsoleViewType(JavaScriptDebuggerConsoleExecuteActionHandler.getValueKey(value))
        val printableEntity: PrintableEntity
        if (value is ObjectValue) {
          val tree = TreeRoot(result.getVariableName(), contentType, result, this)
          var promise : Promise<*> = tree.getLoadPromise()
          if (value.getType() === ValueType.NODE && domPresentationProvider != null && xmlView) {
            promise = domPresentationProvider!!.getNodePresentation(value)
              .then {
                // A null presentation yields null in place of a DOM node.
                if (it != null)
                  DOMNode.createDOMNode(it, domPresentationProvider!!, contentType)
                else null
            }
          }
          printableEntity = DeferredEntity(promise, tree)
        }
        else {
          val text = value.getValueString() ?: "undefined"
          if (text == "undefined")
            contentType = ConsoleViewContentType.getConsoleViewType(ConsolePrinter.CONSOLE_INFO_KEY)
          printableEntity = Text(text, contentType)
        }
        print(printableEntity)
      }
    }
  }

  /**
   * Takes its text and shortcut from the platform `Find` action. While a session exists, repeated
   * invocations do nothing. `searchSessionStopped` clears it so the next invocation opens a new
   * one.
   */
  inner class SearchAction : AnAction() {
    init {
      ActionUtil.copyFrom(this, "Find")
    }

    override fun actionPerformed(e: AnActionEvent) {
      if (searchSession == null) {
        searchSession = WebConsoleSearchSession(this@WebConsoleView, project)
      }
    }
  }


  class ClearAllAction(private val consoleView: WebConsoleView)
    : DumbAwareAction(ExecutionBundle.message("clear.all.from.console.action.name"),
                      ExecutionBundle.message("clear.all.from.console.action.description"),
                      AllIcons.Actions.GC) {
    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }

    override fun update(e: AnActionEvent) {
      e.getPresentation().setEnabled(consoleView.getContentSize() > 0)
    }

    override fun actionPerformed(e: AnActionEvent) {
      consoleView.clear()
    }
  }


  class ScrollToTheEndToolbarAction(private val historyView: WebConsoleHistoryView)
    : ToggleAction(), DumbAware {
    init {
      val message = ActionsBundle.message("action.EditorConsoleScrollToTheEnd.text")
      templatePresentation.description = message
      templatePresentation.text = message
      templatePresentation.icon = AllIcons.RunConfigurations.Scroll_down
    }

    override fun getActionUpdateThread(): ActionUpdateThread {
      return ActionUpdateThread.BGT
    }

    override fun isSelected(e: AnActionEvent): Boolean {
      return historyView.isStickToEnd()
    }

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      historyView.setStickToEnd(state)
    }
  }

  enum class MessageType {
    EVAL_IN,
    EVAL_OUT,
    LOG
  }

  /**
   * Search navigation and queries run on the Swing thread through the alarm with no delay.
   * `findText` returns at once, and its promise is completed by the history view.
   */
  internal fun selectPrevFindResult() {
    this.swingAlarm.addRequest({
                                 historyView.selectPrevFindItem()
                               }, 0)
  }

  internal fun selectNextFindResult() {
    this.swingAlarm.addRequest({
                                 historyView.selectNextFindItem()
                               }, 0)
  }

  internal fun findText(text: String, caseSensitive: Boolean): AsyncPromise<Boolean> {
    val result = AsyncPromise<Boolean>()
    this.swingAlarm.addRequest({
                                 historyView.findText(text, caseSensitive, result)
                               }, 0)
    return result
  }

  internal fun searchSessionStopped() {
    searchSession = null
  }

  /**
   * Queued without locking and without scheduling a flush, so it runs at the next flush caused by
   * a print. The task turns the content type and source into class names. For example,
   * `LOG_WARNING_OUTPUT` with source `Network` gives `level-warning` and `source-network`. Error
   * and log-error both map to `error`, and unknown types map to `log`.
   */
  fun startMessage(type: MessageType, contentType: ConsoleViewContentType, source: String? = null) {
    deferredTasks.add(Runnable {
      val level = "level-" + when {
        contentType == ConsoleViewContentType.LOG_ERROR_OUTPUT || contentType == ConsoleViewContentType.ERROR_OUTPUT -> "error"
        contentType == ConsoleViewContentType.LOG_WARNING_OUTPUT -> "warning"
        contentType == ConsoleViewContentType.LOG_INFO_OUTPUT -> "info"
        contentType == ConsoleViewContentType.LOG_DEBUG_OUTPUT -> "debug"
        else -> "log"
      }
      val src = "source-" + if (source == null) "default" else source.lowercase()
      historyView.startMessage(type, level, src)
    })
  }

  /**
   * Trace boundaries are queued like message starts, so they stay ordered with the frame text
   * queued between them.
   */
  fun startTrace() {
    deferredTasks.add(Runnable {
      historyView.startTrace()
    })
  }

  fun endTrace() {
    deferredTasks.add(Runnable {
      historyView.endTrace()
    })
  }


  private inner class FlushRequest : Runnable {
    override fun run() {
      // The request leaves the set before its flush starts, so output printed while it runs schedules a new flush.
      synchronized(currentRequests) {
        currentRequests.remove(this)
      }
      doRun()
    }

    protected fun doRun() {
      flushDeferred()
    }

    /**
     * Equality ignores identity beyond class, and the hash is the class hash, so `currentRequests`
     * treats all requests as one.
     */
    override fun equals(other: Any?): Boolean {
      return this === other || other != null && javaClass == other.javaClass
    }

    override fun hashCode(): Int {
      return javaClass.hashCode()
    }
  }

  /**
   * Draws the input prompt icon scaled to the console font size and centred in one console line.
   * With a font height of 16 and line spacing 1.2, `lineHeight` is 19. A 12-pixel icon is then
   * drawn at y = 9 - 6 = 3.
   */
  class IconHolder
  (val icon: Icon, scheme: EditorColorsScheme) : JComponent() {
    var scheme = scheme
    private var scaledIcon: Icon = scaleIcon(this.scheme)

    fun updateScheme(colorsScheme: EditorColorsScheme) {
      scheme = colorsScheme
      scaledIcon = scaleIcon(colorsScheme)
    }

    private fun scaleIcon(colorsScheme: EditorColorsScheme): Icon {
      return IconUtil.scaleByFont(icon, this, colorsScheme.consoleFontSize)
    }

    override fun paint(g: Graphics) {
      val clip = g.getClipBounds()
      // The clip is filled with the scheme background because the override bypasses normal
      // background painting.
      g.setColor(scheme.defaultBackground)
      g.fillRect(clip.x, clip.y, clip.width, clip.height)
      scaledIcon.paintIcon(null, g, 0, lineHeight / 2 - scaledIcon.getIconHeight() / 2)
    }

    override fun getPreferredSize(): Dimension {
      return Dimension(scaledIcon.getIconWidth(), lineHeight)
    }

    private val lineHeight: Int
      get() {
        val fontMetrics = fontMetrics
        return (fontMetrics.height * scheme.consoleLineSpacing).toInt()
      }

    val fontMetrics: FontMetrics
      get() {
        val schemeFont = scheme.getFont(EditorFontType.CONSOLE_PLAIN)
        return getFontMetrics(schemeFont)
      }
  }

  /**
   * Records console-protocol calls as consumers in `getTasks()` instead of printing them, and
   * replays them in `print(consolePrinter)`. `messageVm` is the VM used when mapping stack and
   * link locations to sources.
   */
  inner class MessageBuilder(debugProcess: JavaScriptDebugProcess<*>, internal val messageVm: Vm) : ConsoleMessageBuilder(this@WebConsoleView, debugProcess) {
    override fun startMessage(contentType: ConsoleViewContentType, source : String?) {
      getTasks().add(Consumer { printer -> this@WebConsoleView.startMessage(MessageType.LOG, contentType, source) })
    }

    override fun endMessage() {
    }

    override fun printIndent() {
      getTasks().add(Consumer { consolePrinter -> doPrintIndent(consolePrinter) })
    }

    /**
     * Prints `INDENT` once per level on the printer's console view. Level 3 gives six spaces.
     */
    private fun doPrintIndent(consolePrinter: ConsolePrinter) {
      var level = consolePrinter.getIndentLevel()
      while (level-- > 0) {
        consolePrinter.getConsoleView()!!.print(INDENT, ConsoleViewContentType.SYSTEM_OUTPUT)
      }
    }

    /**
     * The replayed consumer does not touch the history view. It queues a runnable, so group
     * boundaries are applied in the same flush order as the surrounding text.
     */
    override fun groupStart(groupName: String, collapsed: Boolean) {
      getTasks().add(Consumer {
        deferredTasks.add(Runnable {
          historyView.startGroup(groupName, collapsed)
        })
      })
    }

    override fun groupEnd() {
      getTasks().add(Consumer {
        deferredTasks.add(Runnable {
          historyView.endGroup()
        })
      })
    }

    /**
     * At replay, the text is scanned for URLs and ANSI codes. Styled pieces and links are printed
     * back into this view through the handlers.
     */
    override fun append(text: String, contentType: ConsoleViewContentType, style : String?) {
      getTasks().add(Consumer { UrlsAndAnsiParser.parseAndPrint(text, contentType, AppendStyleHandler(this@WebConsoleView, style), AppendLinkHandler(this@WebConsoleView)) })
    }

    /**
     * A null trace, an empty top frame list or a top frame whose URL is `undefined` prints
     * nothing. The first pass finds the longest frame name across the whole parent chain, and the
     * second pass pads every name to it. With `foo` and `(anonymous function)`, `foo` gets 17
     * spaces. Each parent segment is preceded by an async separator line, and every frame line
     * ends with a source link.
     */
    override fun printStackTrace(contentType: ConsoleViewContentType, stackTrace: StackTraceValue?) {
      if (stackTrace == null)
        return
      val callFrames = stackTrace.callFrames()
      if (callFrames.isEmpty() || "undefined" == callFrames.first().url()) return
      var t = stackTrace
      var max = -1
      while (t != null) {
        max = max(max, t.callFrames().stream().mapToInt { frameName(it).length }.max().orElse(0))
        t = t.getParent()
      }
      startTrace()
      t = stackTrace
      while (t != null) {
        if (t != stackTrace) {
          val separatorLine = JSDebuggerBundle.message("js.frame.async", t.getDescription())
          append(separatorLine, contentType)
          newLine()
        }
        for (frame in t.callFrames()) {
          val name = frameName(frame)
          append(name, contentType)
          append(StringUtil.repeatSymbol(' ', max - name.length))
          append("\t", contentType)
          addHyperLink(frame.url(), frame.getLineNumber(), frame.getColumnNumber(), frame.functionName(), true, frame.scriptId())
          newLine()
        }
        t = t.getParent()
      }
      endTrace()
    }

    /**
     * An empty function name is shown as `(anonymous function)`, and that label counts toward the
     * padding width.
     */
    private fun frameName(frame: CallFrameValue): String {
      return if (frame.functionName().length == 0) "(anonymous function)" else frame.functionName()
    }

    private fun startTrace() {
      getTasks().add(Consumer { this@WebConsoleView.startTrace() })
    }

    private fun endTrace() {
      getTasks().add(Consumer { this@WebConsoleView.endTrace() })
    }

    /**
     * The value is wrapped as an inspectable variable named by the expression, or by its own
     * description when there is none. It is then printed as a tree or as text by `printValue`.
     */
    override fun printAndStoreValueToInspect(value: Value, expression: String?, contentType: ConsoleViewContentType, xmlView : Boolean) {
      getTasks().add(Consumer {
        val description = if (value is ObjectValue) getObjectValueDescription(value) else value.getValueString()!!
        printValue(VariableView(VariableImpl(expression ?: description, value), InspectVariableContext(this@MessageBuilder)), xmlView)
      })
    }

    override fun addMessageLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?) {
      // Casts the printer's view to this class. Message links and source links differ only in the
      // print method used.
      getTasks().add(Consumer<ConsolePrinter> { printer ->
        val linkInfo = createLinkInfo(url, suggestedLine, suggestedColumn, functionName, resolveToScript, scriptId)
        (printer.getConsoleView() as WebConsoleView).printMessageHyperlink(linkInfo.second, linkInfo.first)
      })
    }

    override fun addHyperLink(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?) {
      getTasks().add(Consumer<ConsolePrinter> { printer ->
        val linkInfo = createLinkInfo(url, suggestedLine, suggestedColumn, functionName, resolveToScript, scriptId)
        (printer.getConsoleView() as WebConsoleView).printHyperlink(linkInfo.second, linkInfo.first)
      })
    }

    /**
     * With `resolveToScript`, the debug process maps the location to a source file, line and
     * column, and the link opens there. Otherwise the URL is parsed and looked up as a file, and
     * the link navigates to offset 0 of it. When nothing is found, `hyperlinkInfo` stays null.
     * `parsedUrl` is set only on the unresolved path, which decides where the link text gets its
     * name.
     */
    private fun createLinkInfo(url: String, suggestedLine: Int, suggestedColumn: Int, functionName: String?, resolveToScript: Boolean, scriptId: String?): Pair<HyperlinkInfo?, String> {
      var line = suggestedLine
      var column = suggestedColumn
      var parsedUrl : Url? = null
      var file : VirtualFile? = null
      var hyperlinkInfo : HyperlinkInfo? = null
      val sourceInfo = if (resolveToScript) debugProcess.getSourceInfo(messageVm, scriptId, url, functionName, line, column) else null
      if (sourceInfo == null) {
        parsedUrl = ScriptDebuggerUrls.parse(url, true)
        file = if (parsedUrl == null) null else debugProcess.findFile(parsedUrl)
        file?.let {
          val navigatable = PsiNavigationSupport.getInstance().createNavigatable(debugProcess.getSession().getProject(), it, 0)
          hyperlinkInfo = HyperlinkInfo { navigatable.navigate(true) }
        }
      }
      else {
        file = sourceInfo.getFile()
        line = sourceInfo.getLine()
        column = sourceInfo.getColumn()
        hyperlinkInfo = OpenFileHyperlinkInfo(sourceInfo.createNavigatable(debugProcess.getSession().getProject()))
      }
      val linkText = getLinkText(parsedUrl, file, url, line)
      return Pair(hyperlinkInfo, linkText)
    }

    private fun getLinkText(parsedUrl : Url?, file : VirtualFile?, rawUrl : String, line : Int): String {
      val name = file?.getName() ?: parsedUrl?.trimParameters()?.toDecodedForm() ?: rawUrl
      val shortName = StringUtil.shortenPathWithEllipsis(name, 25, true)
      return if (line < 0) shortName else "$shortName:${line + 1}"
    }

    /**
     * Replays the recorded consumers in the order they were added.
     */
    override fun print(consolePrinter: ConsolePrinter) {
      for (consumer in getTasks()) {
        consumer.consume(consolePrinter)
      }
    }
  }

  companion object {
    private const val INDENT = "  "
  }
}
