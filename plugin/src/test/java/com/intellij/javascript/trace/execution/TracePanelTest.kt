/*
 * Runs one Node.js trace of app.js for the whole class and checks what the trace panel shows and
 * does: the event tree, the stack of a selected event, the context of a selected frame, the traced
 * file in an editor, search in the stack tree and completion from runtime values. Because of the
 * per-class lifecycle, start opens the project and the run once, and all tests share its panel, so
 * a selection made by one test stays for the next; tests that need a stack select an event
 * themselves. Swing state is read or changed only inside edt, and anything the trace delivers
 * later is polled with waitFor, which gives up after 30 seconds. A frame shows the run tab only
 * when a display is available.
 */
package com.intellij.javascript.trace.execution

import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.completion.CompletionType
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.execution.ExecutionManager
import com.intellij.execution.configurations.ConfigurationType
import com.intellij.execution.configurations.RunConfiguration
import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.execution.ui.RunContentDescriptor
import com.intellij.javascript.nodejs.NodeDetectionUtil
import com.intellij.javascript.trace.execution.common.TraceContext
import com.intellij.javascript.trace.execution.common.TraceVirtualFile
import com.intellij.javascript.trace.execution.context.ContextTree
import com.intellij.javascript.trace.execution.events.EventNode
import com.intellij.openapi.editor.impl.EditorImpl
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.fileEditor.TextEditor
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiManager
import com.intellij.testFramework.LightVirtualFile
import org.jetbrains.ide.BuiltInServerManager
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.awt.Component
import java.awt.Container
import java.awt.GraphicsEnvironment
import java.awt.event.KeyEvent
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.swing.JFrame
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreeNode

/** A trace of a Node.js app run the way the IDE runs it: through the runner of the Run executor, its tab shown. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class TracePanelTest {
  /**
   * twice(21) calls greet('x') and returns 42, then greet('bob') runs, giving the two top-level
   * events twice and greet; obj is there for completion.
   */
  private val source = "function greet(name) {\n  return 'hi ' + name;\n}\nfunction twice(n) {\n  const said = greet('x');\n  return n * 2;\n}\n" +
                       "const obj = {alpha: 1, beta(x, y) { return x + y; }};\ntwice(21);\ngreet('bob');\n"
  private lateinit var dir: Path
  private lateinit var project: Project
  private lateinit var result: RunContentDescriptor
  private lateinit var panel: TracePanel
  private var frame: JFrame? = null

  /**
   * Runs the action on the event dispatch thread and blocks until it ends; invokeAndWait throws
   * when called from that thread, so only the test thread may call this. The unchecked cast lets T
   * be nullable, as waitFor needs.
   */
  private fun <T> edt(action: () -> T): T {
    var value: T? = null
    SwingUtilities.invokeAndWait { value = action() }
    @Suppress("UNCHECKED_CAST") return value as T
  }

  /**
   * Polls the probe on the EDT every 50 ms; null means not yet, and the first non-null value is
   * returned.
   */
  private fun <T : Any> waitFor(what: String, probe: () -> T?): T {
    val end = System.currentTimeMillis() + 30_000
    while (System.currentTimeMillis() < end) {
      edt(probe)?.let { return it }
      Thread.sleep(50)
    }
    throw AssertionError("timed out waiting for $what")
  }

  @BeforeAll
  fun start() {
    dir = Files.createTempDirectory("trace")
    Files.writeString(dir.resolve("app.js"), source)
    project = ProjectManager.getInstance().loadAndOpenProject(dir)
    val type = ConfigurationType.CONFIGURATION_TYPE_EP.extensionList.single { it is TraceNodeConfigurationType }
    val configuration = type.configurationFactories[0].createTemplateConfiguration(project) as TraceNodeConfiguration
    // A free port is found by opening and closing a socket; limits are left null.
    configuration.traceSettings = TraceNodeRunConfigurationSettings(ServerSocket(0).use { it.localPort }, "", null,
                                                                    NodeDetectionUtil.listAllPossibleNodeInterpreters().first().path, "",
                                                                    dir.toString(), "app.js", "", mapOf(), true)
    result = run(configuration)
    // The panel is stored on the process handler under TraceContext.KEY; the cast fails if
    // something else is there.
    panel = result.processHandler.getUserData(TraceContext.KEY) as TracePanel
    if (!GraphicsEnvironment.isHeadless()) {
      // The run tab's component is placed in a visible frame so the panel is really showing.
      frame = edt { JFrame("trace").apply { contentPane.add(result.component); setSize(1000, 600); isVisible = true } }
    }
  }

  /** Runs the configuration as the IDE's Run action does, through the runner for the Run executor; the run tab shown. */
  private fun run(configuration: RunConfiguration): RunContentDescriptor {
    val executor = DefaultRunExecutor.getRunExecutorInstance()
    // Fails at once if no runner accepts this configuration for the Run executor.
    val runner = ProgramRunner.getRunner(executor.id, configuration)!!
    runner.execute(ExecutionEnvironment(executor, runner, configuration, project))
    // Relies on execute having opened and selected the new run tab before it returns.
    return ExecutionManager.getInstance(project).contentManager.selectedContent
  }

  @AfterAll
  fun stop() {
    // The frame goes first, on the EDT, then the console, then the project.
    frame?.let { edt { it.dispose() } }
    Disposer.dispose(result.executionConsole)
    ProjectManager.getInstance().closeAndDispose(project)
  }

  /**
   * Waits until the event tree holds exactly the two top-level calls; currentEventTree must
   * already exist.
   */
  private fun events(): List<EventNode> = waitFor("two events") { panel.currentEventTree!!.eventNodes.takeIf { it.size == 2 } }

  private fun selectTwice() {
    // Index 0 is twice, the first call in the app.
    val twice = events()[0]
    edt { panel.currentEventTree!!.setSelected(twice) }
  }

  @Test
  fun `the panel shows the app's stream and events, the selected event's stack and the selected frame's context`() {
    frame?.let { assertTrue(edt { panel.isShowing }) }
    val events = events()
    assertEquals(listOf("twice", "greet"), events.map { it.event.name })
    // Row 0 is the stream node, named by the app's path and then the agent in parentheses.
    val stream = edt { panel.currentEventTree!!.getNodeFor(panel.currentEventTree!!.getPathForRow(0)) }
    assertTrue(stream.name.startsWith(dir.resolve("app.js").toString() + " (node.js"), stream.name)

    selectTwice()
    val stack = waitFor("the stack") { panel.currentStackTree?.allNodes?.takeIf { it.isNotEmpty() } }
    // Each frame reads as the call with its arguments, then = and the returned value; strings show
    // in double quotes, though the source uses single ones.
    assertEquals(listOf("twice(21) = 42", "greet(\"x\") = \"hi x\""), stack.map { it.text })
    // greet was called from twice, so its frame is a child of twice's.
    assertEquals(stack[0], stack[1].parentStackNode)

    edt { panel.currentStackTree!!.setSelected(stack[1]) }
    // The context tree is found by walking the panel's components; more than one row means its
    // contents have arrived.
    val contextTree = waitFor("the context") { find(panel, ContextTree::class.java)?.takeIf { it.rowCount > 1 } }
    val root = edt { contextTree.model.root as DefaultMutableTreeNode }
    assertEquals("greet(\"x\") = \"hi x\"", root.userObject)
    // Pre-order flattening of the tree under the root, so the caller follows "called from".
    assertEquals(listOf("arguments", "name = \"x\"", "return = \"hi x\"", "called from", "twice(21) = 42"), edt { texts(root) })

    // Selecting the frame opened its traced file at the function.
    val traced = waitFor("the traced file") { FileEditorManager.getInstance(project).openFiles.firstOrNull { it is TraceVirtualFile } }
    assertEquals(source, String(traced.contentsToByteArray()))
    val editor = (FileEditorManager.getInstance(project).getEditors(traced)[0] as TextEditor).editor as EditorImpl
    assertEquals(0, waitFor("the scroll") { editor.scrolledTo }.line)
  }

  @Test
  fun `an event selected while the previous event's stack arrives gets its own stack`() {
    val (twice, greet) = events()
    val tree = panel.currentEventTree!!
    edt { tree.setSelected(greet) }
    // Waiting for greet's one-frame stack first makes the next selection a real change of event.
    waitFor("greet's stack") { panel.currentStackTree?.allNodes?.takeIf { it.size == 1 } }
    // greet is selected as soon as twice's stack is asked for, so that stack arrives within greet's debounce.
    val greetSelected = CountDownLatch(1)
    edt { tree.setSelected(twice) }
    edt {
      // Reposts itself on the EDT until the panel reports twice's stack as loading, then selects
      // greet at once.
      object : Runnable {
        override fun run() = if (panel.isLoadingStackTrace) tree.setSelected(greet).also { greetSelected.countDown() } else SwingUtilities.invokeLater(this)
      }.run()
    }
    assertTrue(greetSelected.await(30, TimeUnit.SECONDS), "twice's stack was never asked for")
    // greet's event is the greet('bob') call; had twice's late stack won, the tree would show two
    // frames.
    assertEquals(listOf("greet(\"bob\") = \"hi bob\""), waitFor("greet's stack again") { panel.currentStackTree?.allNodes?.map { it.text }?.takeIf { it.size == 1 } })
  }

  @Test
  fun `a page opened by its configuration is traced through the system proxy`() {
    Files.writeString(dir.resolve("page.html"), "<html><head></head><body><script src=\"page.js\"></script></body></html>")
    Files.writeString(dir.resolve("page.js"), "function hello() {\n  return 1;\n}\nhello();\n")
    val type = ConfigurationType.CONFIGURATION_TYPE_EP.extensionList.single { it is TraceBrowserConfigurationType }
    val configuration = type.configurationFactories[0].createTemplateConfiguration(project) as TraceBrowserConfiguration
    // In the order seen in the configuration tests: no config file, system proxy on, the page
    // served by the IDE's built-in server under the project name, browser opened, and no browser
    // id or limits.
    configuration.traceSettings = TraceBrowserRunConfigurationSettings(ServerSocket(0).use { it.localPort }, false, true,
      "http://127.0.0.1:${BuiltInServerManager.getInstance().port}/${project.name}/page.html",
      NodeDetectionUtil.listAllPossibleNodeInterpreters().first().path, true, null, null)
    val page = run(configuration)
    try {
      val tracePanel = page.processHandler.getUserData(TraceContext.KEY) as TracePanel
      // page.js calls hello once, so that is the only event.
      assertEquals(listOf("hello"), waitFor("the page's event") { tracePanel.currentEventTree?.eventNodes?.takeIf { it.isNotEmpty() } }.map { it.event.name })
    }
    finally {
      // Disposed even when the assertion fails, so the page trace does not outlive the test.
      Disposer.dispose(page.executionConsole)
    }
  }

  @Test
  fun `typing in the stack tree selects the call whose text matches`() {
    selectTwice()
    // Two frames: twice(21) and greet("x").
    val tree = waitFor("the stack") { panel.currentStackTree?.takeIf { it.allNodes.size == 2 } }
    edt {
      tree.setSelected(tree.allNodes[0])
      // Each character goes to every key listener as a typed key, as real typing would, and feeds
      // the tree's search.
      for (c in "hi x") tree.keyListeners.forEach { it.keyTyped(KeyEvent(tree, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c)) }
    }
    // "hi x" occurs only in the greet frame's text, so the selection moves from the first frame to
    // the second.
    assertEquals(tree.allNodes[1], waitFor("the search") { tree.selectedNode.takeIf { it == tree.allNodes[1] } })
  }

  @Test
  fun `completion after obj_ offers the properties of obj in the running program`() {
    // The events must have arrived so that obj exists in the traced run.
    events()
    /** Completes at the end of the typed text in a copy of the file where the dummy identifier follows it. */
    fun complete(file: VirtualFile, typed: String = "obj.", after: String = ""): Map<String, LookupElementPresentation> {
      // The copy holds the typed text, the completion dummy identifier and any trailing text;
      // typed.length is where the dummy starts, and the same offset is used in the original file.
      val copy = PsiManager.getInstance(project).findFile(LightVirtualFile(file.name, typed + "IntellijIdeaRulezzz" + after))!!
      val original = PsiManager.getInstance(project).findFile(file)!!
      val parameters = CompletionParameters(copy.findElementAt(typed.length)!!, original, CompletionType.BASIC, typed.length,
                                            EditorImpl(project, file, FileDocumentManager.getInstance().getDocument(file)),
                                            original.findElementAt(typed.length))
      // Insertion order is kept so the keys compare in the order completion offered them; a
      // repeated lookup string keeps only its last presentation.
      val items = linkedMapOf<String, LookupElementPresentation>()
      // Empty prefix; each offered element is rendered into a presentation so its texts can be
      // checked.
      CompletionResultSet.performCompletion(parameters, "") {
        items[it.lookupElement.lookupString] = LookupElementPresentation().also { p -> it.lookupElement.renderElement(p) }
      }
      return items
    }
    val app = LocalFileSystem.getInstance().findFileByPath(dir.resolve("app.js").toString())!!
    val items = complete(app)
    // Only obj's own properties, in declaration order.
    assertEquals(listOf("alpha", "beta"), items.keys.toList())
    // alpha has an empty tail, the runtime type Number and bold text.
    assertEquals(listOf("", "Number", true), items["alpha"]!!.let { listOf(it.tailText, it.typeText, it.isItemTextBold) })
    // beta's tail is its parameter list, and it has no type text.
    assertEquals(listOf("(x, y)", null), items["beta"]!!.let { listOf(it.tailText, it.typeText) })
    // Property access in brackets offers the same names.
    assertEquals(items.keys, complete(app, "obj['", "']").keys)
    Files.writeString(dir.resolve("other.js"), "obj.")
    // other.js is not the traced file, so completion there offers nothing.
    assertEquals(emptyMap<String, Any>(), complete(LocalFileSystem.getInstance().findFileByPath(dir.resolve("other.js").toString())!!))
  }

  /**
   * Depth-first search returning the first component of the type, or null.
   */
  private fun <T> find(component: Component, type: Class<T>): T? {
    if (type.isInstance(component)) return type.cast(component)
    if (component is Container) for (child in component.components) find(child, type)?.let { return it }
    return null
  }

  /**
   * Child texts in pre-order: each child, then its subtree.
   */
  private fun texts(node: TreeNode): List<String> =
    (0 until node.childCount).flatMap { listOf((node.getChildAt(it) as DefaultMutableTreeNode).userObject.toString()) + texts(node.getChildAt(it)) }
}
