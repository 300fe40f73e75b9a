/*
 * Runs the remote JavaScript Debug configuration against real node --inspect-brk processes and
 * checks the debugger once it is attached. Covered are line, conditional and exception
 * breakpoints, stepping, smart step into, the Variables view, source maps, both console kinds and
 * a script inside an asar archive. Each test writes scripts into a temporary project and sets
 * breakpoints before debug starts the session. It then reads the events queue, where the listener
 * records each pause as paused:file:line and the end as stopped. tearDown restores the
 * function-values setting, stops the sessions and kills node.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.javascript.debugger.breakpoints.JavaScriptBreakpointType
import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointProperties
import com.intellij.javascript.debugger.breakpoints.JavaScriptExceptionBreakpointType
import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.find.SearchReplaceComponent
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.psi.PsiManager
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XCompositeNode
import com.intellij.xdebugger.frame.XValue
import com.intellij.xdebugger.frame.XValueChildrenList
import com.intellij.xdebugger.frame.XValueContainer
import com.intellij.javascript.debugger.console.HeadlessChromiumRenderer
import com.intellij.javascript.debugger.console.JSConsoleView
import com.intellij.javascript.debugger.console.WebConsoleView
import com.intellij.xdebugger.impl.breakpoints.XLineBreakpointImpl
import com.intellij.xdebugger.impl.ui.tree.actions.XDebuggerTreeActionBase
import com.intellij.xdebugger.stepping.XSmartStepIntoHandler
import com.intellij.xdebugger.stepping.XSmartStepIntoVariant
import org.jetbrains.debugger.VariableView
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Component
import java.awt.Container
import java.awt.Window
import java.awt.event.ActionEvent
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.swing.JCheckBox
import javax.swing.JDialog
import javax.swing.JFrame
import javax.swing.KeyStroke

/** Debug sessions of the JavaScript Debug configuration (remote variant) against `node --inspect-brk`. */
class JavaScriptDebugSessionTest {
  private val processes = ArrayList<Process>()
  private val sessions = ArrayList<XDebugSession>()

  @AfterEach
  fun tearDown() {
    // One test's hide action switches this global setting off, so it is put back before the next
    // test.
    JavaScriptDebuggerSettings.getInstance().state.isShowFunctions = true
    sessions.forEach { if (!it.isStopped) it.stop() }
    processes.forEach { it.destroyForcibly() }
    // Clears the property that one console test points at a missing path.
    System.clearProperty("web.browser.chromium")
  }

  /**
   * Binding port 0 lets the system pick a free port; the socket is then closed so node can take
   * that port.
   */
  private fun freePort(): Int = ServerSocket(0).use { it.localPort }

  private fun startNode(dir: Path, script: String): Int {
    val port = freePort()
    // --inspect-brk makes node wait before the first line until a debugger attaches, so
    // breakpoints added before debug are in place. Output is discarded so the child never blocks
    // on a full pipe.
    val process = ProcessBuilder("node", "--inspect-brk=127.0.0.1:$port", script).directory(dir.toFile())
      .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    processes.add(process)
    return port
  }

  private fun lineBreakpoint(project: Project, file: Path, line: Int, condition: String? = null): XLineBreakpoint<*> {
    val type = XBreakpointType.EXTENSION_POINT_NAME.findExtension(JavaScriptBreakpointType::class.java)!!
    // Lines are zero-based, as are the lines the listener records.
    val breakpoint = XDebuggerManager.getInstance(project).breakpointManager.addLineBreakpoint(type, "file://$file", line, null)
    // The condition is set through the implementation class, whose setter takes a plain string.
    if (condition != null) (breakpoint as XLineBreakpointImpl<*>).setCondition(condition)
    return breakpoint
  }

  /** Runs the remote JavaScript Debug configuration through the registered runner; the events of its session go to the queue. */
  private fun debug(project: Project, port: Int, events: LinkedBlockingQueue<String>): XDebugSession {
    val type = JavascriptDebugConfigurationType.getTypeInstance()
    val configuration = type.remoteFactory.createTemplateConfiguration(project) as JavaScriptDebugConfiguration
    configuration.name = "node"
    configuration.remotePort = port
    val executor = DefaultRunExecutor.getRunExecutorInstance()
    val runner = ProgramRunner.getRunner(executor.id, configuration)!!
    val manager = XDebuggerManager.getInstance(project)
    // Sessions that already exist are remembered, so the new session can be told apart from ones
    // left by earlier runs.
    val before = manager.debugSessions.toSet()
    runner.execute(ExecutionEnvironment(executor, runner, configuration, project))
    // first throws when no new session is listed right after execute returns, which fails the test
    // at once.
    val session = manager.debugSessions.first { it !in before }
    sessions.add(session)
    session.addSessionListener(object : XDebugSessionListener {
      override fun sessionPaused() {
        // A pause without a source position is recorded as paused:null.
        events.add("paused:" + session.currentStackFrame?.sourcePosition?.let { "${it.file.name}:${it.line}" })
      }

      override fun sessionStopped() {
        events.add("stopped")
      }
    })
    return session
  }

  private fun evaluate(session: XDebugSession, expression: String): String {
    val result = CompletableFuture<String>()
    session.currentStackFrame!!.evaluator!!.evaluate(expression, object : XDebuggerEvaluator.XEvaluationCallback {
      override fun evaluated(value: XValue) {
        // Only the value's display string is kept; a value without one completes with null.
        result.complete((value as VariableView).getValue()?.valueString)
      }

      override fun errorOccurred(errorMessage: String) {
        result.completeExceptionally(IllegalStateException(errorMessage))
      }
    }, null)
    // Waits at most ten seconds; get throws on timeout or when errorOccurred has completed the
    // future exceptionally.
    return result.get(10, TimeUnit.SECONDS)
  }

  private fun localVariables(session: XDebugSession): Map<String, String?> = children(session.currentStackFrame!!)

  private fun children(container: XValueContainer): Map<String, String?> = views(container).mapValues { it.value.getValue()?.valueString }

  private fun views(container: XValueContainer): Map<String, VariableView> {
    val result = CompletableFuture<Map<String, VariableView>>()
    container.computeChildren(object : XCompositeNode {
      override fun addChildren(children: XValueChildrenList, last: Boolean) {
        // The future completes on the first addChildren call, so only that first batch of children
        // is read.
        result.complete((0 until children.size()).associate { children.getName(it) to children.getValue(it) as VariableView })
      }

      override fun setErrorMessage(errorMessage: String) {
        result.completeExceptionally(IllegalStateException(errorMessage))
      }
    })
    return result.get(10, TimeUnit.SECONDS)
  }

  /**
   * Unlike the queue, this returns silently after ten seconds, so callers assert afterwards to get
   * a useful failure.
   */
  private fun waitFor(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(50)
  }

  /**
   * A timeout becomes the string timeout, which then shows in the failed assertion instead of a
   * null.
   */
  private fun LinkedBlockingQueue<String>.next(): String = poll(30, TimeUnit.SECONDS) ?: "timeout"

  @Test
  fun `a remote session stops on a line breakpoint, shows locals, evaluates, steps over, runs to a position and ends`(@TempDir dir: Path) {
    val script = dir.resolve("app.js")
    Files.writeString(script, "function add(a, b) {\n  const sum = a + b;\n  return sum * 2;\n}\nconst total = add(20, 1);\nconsole.log(total);\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    lineBreakpoint(project, script, 1)
    val events = LinkedBlockingQueue<String>()
    val session = debug(project, startNode(dir, "app.js"), events)

    assertEquals("paused:app.js:1", events.next())
    assertEquals(mapOf("a" to "20", "b" to "1"), localVariables(session), "sum, declared after the paused position, is not shown")
    assertEquals("21", evaluate(session, "a + b"))

    // false keeps breakpoints active during the step.
    session.stepOver(false)
    assertEquals("paused:app.js:2", events.next())
    assertEquals("42", evaluate(session, "sum * 2"))

    session.runToPosition(com.intellij.xdebugger.XDebuggerUtil.getInstance().createPosition(session.currentStackFrame!!.sourcePosition!!.file, 5))
    assertEquals("paused:app.js:5", events.next())
    assertEquals("42", evaluate(session, "total"))

    session.resume()
    // With no breakpoint left ahead, the program exits and the session stops on its own.
    assertEquals("stopped", events.next(), "the session ends when the program exits")
  }

  @Test
  fun `the Variables view hides what the paused function has not declared yet, not what a nested one declares, and hides function values`(@TempDir dir: Path) {
    val script = dir.resolve("shadow.js")
    Files.writeString(script, "function shadow(items) {\n  const total = items.length;\n  let doubled = total * 2;\n" +
                              "  items.forEach(function (item) {\n    const half = item / 2;\n    var total = half;\n  });\n  return twice(doubled);\n" +
                              "  function twice(n) { return n * 2; }\n}\nshadow([4]);\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    lineBreakpoint(project, script, 2)
    lineBreakpoint(project, script, 4)
    val events = LinkedBlockingQueue<String>()
    val session = debug(project, startNode(dir, "shadow.js"), events)

    assertEquals("paused:shadow.js:2", events.next())
    val views = views(session.currentStackFrame!!)
    // twice appears because a function declaration is hoisted, while doubled is not yet declared
    // on the paused line.
    assertEquals(setOf("items", "total", "twice"), views.keys)
    val action = ActionManager.getInstance().getAction("JavaScriptDebugger.HideFunctionValues")
    // The event carries the chosen tree value under the key the tree actions read it from.
    fun event(value: XValue) =
      AnActionEvent.createFromDataContext("popup", Presentation(), DataContext.of(mapOf(XDebuggerTreeActionBase.SELECTED_VALUE.name to value)))
    // The action is hidden on a non-function value and shown on a function value.
    assertFalse(event(views["total"]!!).also { action.update(it) }.presentation.isVisible)
    val onFunction = event(views["twice"]!!).also { action.update(it) }
    assertTrue(onFunction.presentation.isVisible)
    action.actionPerformed(onFunction)
    // Performing it hides function values, here twice, from a fresh read of the frame.
    assertEquals(setOf("items", "total"), localVariables(session).keys)

    session.resume()
    assertEquals("paused:shadow.js:4", events.next())
    // Only item remains: half and the var total come later in the callback, and the outer
    // function's names are not among this frame's locals.
    assertEquals(setOf("item"), localVariables(session).keys, "the callback's own later declarations are hidden")
  }

  @Test
  fun `an exception breakpoint stops where its exception is thrown and not on another`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("exc.js"), "try { throw new RangeError(\"r\"); } catch (e) {}\ntry { null.x; } catch (e) {}\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    val type = XBreakpointType.EXTENSION_POINT_NAME.findExtension(JavaScriptExceptionBreakpointType::class.java)!!
    XDebuggerManager.getInstance(project).breakpointManager.addBreakpoint(type, JavaScriptExceptionBreakpointProperties("TypeError"))
    val events = LinkedBlockingQueue<String>()
    debug(project, startNode(dir, "exc.js"), events)

    assertEquals("paused:exc.js:1", events.next())
  }

  @Test
  fun `a breakpoint whose condition is false resumes the program`(@TempDir dir: Path) {
    val script = dir.resolve("loop.js")
    Files.writeString(script, "let sum = 0;\nfor (let i = 0; i < 5; i++) {\n  sum += i;\n}\nconsole.log(sum);\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    lineBreakpoint(project, script, 2, "i === 3")
    val events = LinkedBlockingQueue<String>()
    val session = debug(project, startNode(dir, "loop.js"), events)

    assertEquals("paused:loop.js:2", events.next())
    assertEquals("3", evaluate(session, "i"), "the pauses where the condition was false were resumed")
    session.resume()
    assertEquals("stopped", events.next())
  }

  @Test
  fun `a breakpoint in a TypeScript source reaches the generated script through its source map`(@TempDir dir: Path) {
    val source = dir.resolve("src/app.ts")
    Files.createDirectories(source.parent)
    Files.writeString(source, "interface Doubler {\n  twice(n: number): number;\n}\nfunction twice(n: number): number {\n" +
                              "  const doubled: number = n * 2;\n  return doubled;\n}\nconsole.log(twice(21));\n")
    Files.createDirectories(dir.resolve("out"))
    Files.writeString(dir.resolve("out/app.js"), "function twice(n) {\n  const doubled = n * 2;\n  return doubled;\n}\n" +
                                                 "console.log(twice(21));\n//# sourceMappingURL=app.js.map\n")
    // The map's source is relative to the out folder that holds the map, so it resolves to
    // src/app.ts in the project.
    Files.writeString(dir.resolve("out/app.js.map"),
                      """{"version":3,"file":"app.js","sources":["../src/app.ts"],"names":[],"mappings":"AAGA;EACE;EACA;AACF;AACA"}""")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    lineBreakpoint(project, source, 5)
    val events = LinkedBlockingQueue<String>()
    val session = debug(project, startNode(dir, "out/app.js"), events)

    // The pause is reported at the TypeScript position, while doubled is evaluated in the
    // generated code's frame.
    assertEquals("paused:app.ts:5", events.next())
    assertEquals("42", evaluate(session, "doubled"))
    session.resume()
    assertEquals("stopped", events.next())
  }

  @Test
  fun `stepping into library code goes on until the program's own code`(@TempDir dir: Path) {
    // A helper under node_modules gives the step a library function to enter.
    val library = dir.resolve("node_modules/lib/index.js")
    Files.createDirectories(library.parent)
    Files.writeString(library, "exports.helper = function (x) {\n  const y = x + 1;\n  return y;\n};\n")
    val script = dir.resolve("main.js")
    Files.writeString(script, "const lib = require('./node_modules/lib/index.js');\nconst r = lib.helper(1);\nconsole.log(r);\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    lineBreakpoint(project, script, 1)
    val events = LinkedBlockingQueue<String>()
    val session = debug(project, startNode(dir, "main.js"), events)

    assertEquals("paused:main.js:1", events.next())
    session.stepInto()
    // r is already 2, so the pause comes after both the call and its assignment have finished.
    assertTrue(events.next().startsWith("paused:main.js:"), "the step did not stop in node_modules")
    assertEquals("2", evaluate(session, "r"))
  }

  @Test
  fun `smart step into offers the line's calls outer first and steps past the inner call into the chosen one`(@TempDir dir: Path) {
    val script = dir.resolve("calls.js")
    Files.writeString(script, "function f(x) {\n  return x + 1;\n}\nfunction g(y) {\n  return y * 2;\n}\nf(g(1));\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    lineBreakpoint(project, script, 6)
    val events = LinkedBlockingQueue<String>()
    val session = debug(project, startNode(dir, "calls.js"), events)

    assertEquals("paused:calls.js:6", events.next())
    @Suppress("UNCHECKED_CAST")
    val handler = session.debugProcess.smartStepIntoHandler as XSmartStepIntoHandler<XSmartStepIntoVariant>
    val variants = handler.computeSmartStepVariants(session.currentStackFrame!!.sourcePosition!!)
    assertEquals(listOf("f", "g"), variants.map { it.text })
    session.smartStepInto(handler, variants[0])
    assertEquals("paused:calls.js:1", events.next())
    assertEquals("2", evaluate(session, "x"))
  }

  @Test
  fun `the session's console is the web console, its page shows messages with expandable objects, counts repeats, echoes typed input with its value, filters by level, finds text and clears`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("web.js"), "console.log(\"a\", {x: 1}); console.error(\"failed\");\nfor (let i = 0; i < 3; i++) console.log(\"again\");\n" +
                                              "console.group(\"grp\"); console.log(\"inner\"); console.groupEnd(); console.warn(\"after\");\nconst z = 1;\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    lineBreakpoint(project, dir.resolve("web.js"), 3)
    val events = LinkedBlockingQueue<String>()
    val session = debug(project, startNode(dir, "web.js"), events)

    assertEquals("paused:web.js:3", events.next())
    val console = session.consoleView as WebConsoleView
    // The console history is rendered in a headless Chromium page, and text runs a JavaScript
    // expression in it and returns the result.
    val page = console.historyView().getComponent() as HeadlessChromiumRenderer
    // Gives each message's text, or - when CSS hides the message, joined with |, so one string
    // shows both order and filtering.
    val messages = "[...document.querySelectorAll('.message-wrapper')].map(m => getComputedStyle(m).display == 'none' ? '-' : m.textContent).join('|')"
    waitFor { page.text(messages).endsWith("after") }
    // a group is one message holding its title and its messages; Node.js logs its label inside it once more
    assertEquals("a Object|failed|3again|grpgrpinner|grp|inner|after", page.text(messages), "a repeated message is counted, a group's end adds none")
    // Clicking the first tree node expands the logged object.
    page.text("document.querySelector('.tree').click()")
    waitFor { page.text(messages).startsWith("a Objectx = 1|") }
    assertEquals("a Objectx = 1|failed|3again|grpgrpinner|grp|inner|after", page.text(messages), "the object expands")

    console.setInputText("1 + 1")
    val editor = console.consoleEditor.component
    // Enter is sent through the editor's own key binding, the same path a keypress takes.
    editor.actionMap.get(editor.inputMap.get(KeyStroke.getKeyStroke("ENTER"))).actionPerformed(ActionEvent(editor, 0, null))
    waitFor { page.text(messages).endsWith("|2") }
    assertEquals("a Objectx = 1|failed|3again|grpgrpinner|grp|inner|after|1 + 1|2", page.text(messages), "typed input is echoed and its value printed")
    console.setInputText("noSuchName.x")
    editor.actionMap.get(editor.inputMap.get(KeyStroke.getKeyStroke("ENTER"))).actionPerformed(ActionEvent(editor, 0, null))
    waitFor { page.text(messages).contains("ReferenceError") }
    // Only the part after the first echoed input and before any stack lines is compared.
    assertEquals("|2|noSuchName.x|ReferenceError: noSuchName is not defined", page.text(messages).substringAfter("|1 + 1").substringBefore("\n"),
                 "a typed input's error is a message of its own")
    assertTrue(page.text("[...document.querySelectorAll('.message-wrapper')].pop().className").contains("level-error"))

    // the session tab shows the console with its toolbar
    val frame = JFrame().apply { contentPane.add(console); setSize(600, 400); isVisible = true }
    // The second and third toolbar actions are used as clear and the level filter; the first is
    // ignored.
    val (_, clear, filter) = console.createConsoleActions()
    val event = AnActionEvent.createFromDataContext("ConsoleToolbar", Presentation(), DataContext.EMPTY_CONTEXT)
    filter.actionPerformed(event)
    fun Container.all(): List<Component> = components.flatMap { listOf(it) + ((it as? Container)?.all() ?: listOf()) }
    (Window.getWindows().last { it is JDialog && it.isVisible }.all().first { it is JCheckBox && it.text == "Log" } as JCheckBox).doClick()
    waitFor { page.text(messages).startsWith("-") }
    // Of the ten messages before the error, only the error and the warning stay visible after the
    // Log checkbox is clicked.
    assertEquals("-|failed|-|-|-|-|after|-|-|-", page.text(messages).substringBefore("|ReferenceError"), "log messages are filtered out")

    // control F triggers the console's find binding, which puts a search component in the console
    // header.
    console.actionMap.get(console.inputMap.get(KeyStroke.getKeyStroke("control F"))).actionPerformed(ActionEvent(console, 0, null))
    (console.headerComponent as SearchReplaceComponent).searchTextComponent.text = "fail"
    // The current match is marked in the page with the found and current classes.
    waitFor { page.text("document.querySelector('.found.current')?.textContent") == "failed" }
    assertEquals("failed", page.text("document.querySelector('.found.current')?.textContent"))

    clear.actionPerformed(event)
    waitFor { page.text(messages) == "" }
    assertEquals("", page.text(messages))
    frame.dispose()
  }

  @Test
  fun `console messages reach the session console with their objects, the console completes the frame's locals and evaluates typed input in it, and traces link their frames`(@TempDir dir: Path) {
    // Pointing the property at a missing file makes the session use the editor console instead of
    // the Chromium page.
    System.setProperty("web.browser.chromium", "${dir.resolve("none")}") // no chromium: the editor console
    val script = dir.resolve("log.js")
    Files.writeString(script, "const n = 20;\nconsole.log(\"a\", {x: 1});\nconsole.group(\"g\"); console.log(\"in\"); console.groupEnd();\nconst z = n + 1;\n" +
                              "function t() { console.trace(\"here\"); } t(); setTimeout(() => {}, 5000);\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    lineBreakpoint(project, script, 3)
    val events = LinkedBlockingQueue<String>()
    val session = debug(project, startNode(dir, "log.js"), events)

    assertEquals("paused:log.js:3", events.next())
    val console = session.consoleView as JSConsoleView
    waitFor { console.text.endsWith("<\n") }
    // Node.js also logs a group's label as a message of its own.
    assertEquals("a Object\n>g\n  g\n  in\n  <\n", console.text, "a group's messages are indented")
    // printedValues holds the objects the console printed; its single entry here is {x: 1}.
    assertEquals(mapOf("x" to "1"), children(console.printedValues.single()), "the printed object expands")

    val file = PsiManager.getInstance(project).findFile(console.virtualFile)!!
    val offered = ArrayList<String>()
    // Completion at offset 0 with an empty prefix collects every offered name.
    CompletionResultSet.performCompletion(CompletionParameters(file, file, CompletionType.BASIC, 0, console.consoleEditor, file), "") {
      offered.add(it.lookupElement.lookupString)
    }
    assertTrue(offered.containsAll(listOf("n", "require")), "the console completes the paused frame's locals: $offered")

    console.setInputText("n * 2")
    val editor = console.consoleEditor.component
    editor.actionMap.get(editor.inputMap.get(KeyStroke.getKeyStroke("ENTER"))).actionPerformed(ActionEvent(editor, 0, null))
    waitFor { console.text.endsWith("40\n") }
    assertEquals("a Object\n>g\n  g\n  in\n  <\n> n * 2\n40\n", console.text)

    session.resume()
    // Completion after resume must find no paused frame, so the test waits until the session
    // reports it is running.
    waitFor { !session.isSuspended }
    offered.clear()
    CompletionResultSet.performCompletion(CompletionParameters(file, file, CompletionType.BASIC, 0, console.consoleEditor, file), "") {
      offered.add(it.lookupElement.lookupString)
    }
    assertTrue("n" !in offered, "a running session offers no locals: $offered")
    waitFor { console.hyperlinks.size >= 2 }
    assertTrue(console.text.contains("here\n    at t log.js:5\n    at (anonymous function) log.js:5\n"), "a trace links its frames to the source: ${console.text}")
  }

  @Test
  fun `a pause in a script of an asar archive without package json shows the project's copy of it`(@TempDir dir: Path) {
    val copy = dir.resolve("app/lib/util/b.js")
    Files.createDirectories(copy.parent)
    Files.writeString(copy, "function b() {\n  debugger;\n}\nb();\n")
    Files.createDirectories(dir.resolve("dist/resources"))
    // The archive holds a copy of b.js under lib/util and no package.json.
    com.intellij.util.io.AsarFileFinderTest().writeAsar(dir.resolve("dist/resources/plugin.asar"), mapOf("lib/util/b.js" to Files.readString(copy)))
    // node reads the project's copy but names the script by a path inside the archive, so the
    // debugger sees an asar path.
    Files.writeString(dir.resolve("main.js"), "require('vm').runInThisContext(require('fs').readFileSync('app/lib/util/b.js', 'utf8'), " +
                                              "{filename: __dirname + '/dist/resources/plugin.asar/lib/util/b.js'});\n")
    val events = LinkedBlockingQueue<String>()
    val session = debug(ProjectManager.getInstance().loadAndOpenProject(dir), startNode(dir, "main.js"), events)

    assertEquals("paused:b.js:1", events.next())
    // The shown file is the project's app/lib/util/b.js, found from the path inside the archive.
    assertEquals(copy.toString(), session.currentStackFrame!!.sourcePosition!!.file.path)
  }
}
