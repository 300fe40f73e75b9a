/*
 * Drives the JavaScript debugger against a real node process started with --inspect-brk and checks
 * the script manager's tree, the remote URL mapping dialog and the Scripts tab. debug() must run
 * first in each test: it sets project and configuration, starts node, launches a remote debug
 * configuration through the normal runner and waits until the session pauses on a line breakpoint.
 * The tests then add and remove made-up scripts, map a file to a remote URL, or open sources from
 * the tree. tearDown stops the session and kills node whatever the test did.
 */
package com.jetbrains.javascript.debugger.scripts

import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.javascript.debugger.JavaScriptDebugProcess
import com.intellij.javascript.debugger.breakpoints.JavaScriptBreakpointType
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
import com.intellij.javascript.debugger.execution.JavascriptDebugConfigurationType
import com.intellij.javascript.debugger.scripts.VmScriptInfo
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.Messages
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.testFramework.LightVirtualFile
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.impl.XDebugSessionImpl
import com.google.gson.Gson
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScriptBase
import org.jetbrains.debugger.sourcemap.decodeSourceMapSafely
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.event.MouseEvent
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import javax.swing.JScrollPane
import javax.swing.JTree
import javax.swing.SwingUtilities
import javax.swing.tree.DefaultMutableTreeNode
import javax.swing.tree.TreePath

/** The Scripts tab's tree as a debug session against `node --inspect-brk` feeds it. */
class ScriptsTabTest {
  /**
   * Nullable so that tearDown still works when a test fails before node or the session started.
   */
  private var node: Process? = null
  private var session: XDebugSession? = null

  @AfterEach
  fun tearDown() {
    // Stops the session only if it is still running.
    session?.let { if (!it.isStopped) it.stop() }
    node?.destroyForcibly()
  }

  private lateinit var configuration: JavaScriptDebugConfiguration
  private lateinit var project: Project

  /** Starts node on the script with a breakpoint on its first line, and returns the paused session's process. */
  private fun debug(dir: Path, script: String, line: Int = 0): JavaScriptDebugProcess<*> {
    project = ProjectManager.getInstance().loadAndOpenProject(dir)
    val type = XBreakpointType.EXTENSION_POINT_NAME.findExtension(JavaScriptBreakpointType::class.java)!!
    // The breakpoint is registered before node starts, so it is known when the debugger connects;
    // line is zero-based, so 0 is the first line and 1 is the second.
    XDebuggerManager.getInstance(project).breakpointManager.addLineBreakpoint(type, "file://${dir.resolve(script)}", line, null)
    // Binds port 0 to get a free port, then closes the socket so node can bind that port.
    val port = ServerSocket(0).use { it.localPort }
    // Output is discarded rather than piped, so node never blocks on a full buffer that nobody
    // reads.
    node = ProcessBuilder("node", "--inspect-brk=127.0.0.1:$port", script).directory(dir.toFile())
      .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
    // A remote debug configuration made from the template and aimed at node's inspector port.
    configuration = JavascriptDebugConfigurationType.getTypeInstance().remoteFactory.createTemplateConfiguration(project) as JavaScriptDebugConfiguration
    configuration.remotePort = port
    val executor = DefaultRunExecutor.getRunExecutorInstance()
    val runner = ProgramRunner.getRunner(executor.id, configuration)!!
    runner.execute(ExecutionEnvironment(executor, runner, configuration, project))
    // Running the configuration registers a new debug session; the newest one is taken as this
    // test's.
    val session = XDebuggerManager.getInstance(project).debugSessions.last()
    this.session = session
    val paused = CountDownLatch(1)
    session.addSessionListener(object : XDebugSessionListener {
      override fun sessionPaused() = paused.countDown()
    })
    // The pause may already have happened before the listener was added, so a current stack frame
    // counts as paused; otherwise it waits up to 30 seconds.
    assertTrue(session.currentStackFrame != null || paused.await(30, TimeUnit.SECONDS), "paused on the breakpoint")
    return session.debugProcess as JavaScriptDebugProcess<*>
  }

  /** The tree's entries as paths; folders end with '/'. */
  private fun paths(info: FileInfo, prefix: String = ""): List<String> =
    info.children.flatMap { if (it.isFile) listOf(prefix + it.name) else listOf(prefix + it.name + "/") + paths(it, prefix + it.name + "/") }

  /**
   * Makes a script that node never loaded; a URL that does not parse becomes a vm: URI, and line
   * and column are zero-based.
   */
  private fun script(url: String, line: Int = 0, column: Int = 0, map: String? = null): ScriptInfo {
    val parsed: Url = Urls.parseEncoded(url) ?: Urls.newUri("vm", url.removePrefix("vm:"))
    val script: Script = object : ScriptBase(Script.Type.NORMAL, parsed, line, column, line + 1) {}
    // The source map is decoded against the script's own URL, so its relative sources resolve
    // beside that URL.
    if (map != null) script.sourceMap = decodeSourceMapSafely(map, false, parsed, true)
    return VmScriptInfo(script)
  }

  @Test
  fun `loaded scripts appear under their folders and groups and disappear when removed`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("app.js"), "const x = 1;\nconsole.log(x);\n")
    val manager = debug(dir, "app.js").scriptManager
    val root = manager.rootFileInfo
    // The script node is running is listed under its absolute path, so only the ending is checked.
    assertTrue(paths(root).any { it.endsWith("/app.js") }, "the program's own script is listed by its path: ${paths(root)}")

    val page = script("http://localhost:63342/site/js/page.js")
    manager.addScript(page)
    assertTrue("http://localhost:63342/site/js/page.js" in paths(root))
    manager.removeScript(page)
    // Removing the last script of a folder is expected to remove the folder as well.
    assertFalse(paths(root).any { it.startsWith("http://localhost:63342") }, "the emptied host folder is removed: ${paths(root)}")

    val inline = script("http://h/index.html", 9, 4)
    manager.addScript(inline)
    assertTrue("http://h/index.html:10:5" in paths(root))
    manager.removeScript(inline)
    assertFalse(paths(root).any { it.startsWith("http://h") }, "the inline script is removed: ${paths(root)}")

    val evaluated = script("vm:/VM42")
    manager.addScript(evaluated)
    assertTrue(paths(root).any { it.startsWith("(evaluated)/") }, "the group lists the script once expanded: ${paths(root)}")
    manager.removeScript(evaluated)
    assertFalse(paths(root).any { it.startsWith("(evaluated)") }, "the evaluated script and its group are removed: ${paths(root)}")

    val mapped = script("http://h/dist/app.js", map = """{"version":3,"file":"app.js","sources":["../src/a.ts"],"names":[],"mappings":"AAAA"}""")
    manager.addScript(mapped)
    assertEquals(listOf("http://h/", "http://h/src/", "http://h/src/a.ts"), paths(root).filter { it.startsWith("http://h") })
    manager.removeScript(mapped)
    assertFalse(paths(root).any { it.startsWith("http://h") }, "a source-mapped script is removed by its sources: ${paths(root)}")

    val library = script("chrome-extension://ext/lib.js")
    manager.addScript(library)
    assertTrue("Libraries/chrome-extension://ext/lib.js" in paths(root), "Node.js internals and extensions are libraries")
    manager.removeScript(library)
    assertFalse(paths(root).any { it.startsWith("Libraries/chrome-extension") }, "the library script is removed")
  }

  @Test
  fun `setting a remote URL for a file updates the mapping and sets the breakpoint on that URL`(@TempDir dir: Path) {
    Files.writeString(dir.resolve("app.js"), "const x = 1;\nconsole.log(x);\n")
    val process = debug(dir, "app.js")
    val file = LocalFileSystem.getInstance().refreshAndFindFileByPath(dir.resolve("app.js").toString())!!
    // Replaces the input dialog with a function that returns the remote URL; the earlier handler
    // is restored in finally.
    val old = Messages.setTestInputDialog(java.util.function.Function<String, String> { "http://127.0.0.1:8080/app.js" })
    try {
      process.remoteUrlMappingHelper.showSetRemoteUrlDialog(file)
    }
    finally {
      Messages.setTestInputDialog(old)
    }
    // The dialog's answer is expected to land in the debug configuration as a local path to remote
    // URL mapping.
    assertEquals(listOf(file.path to "http://127.0.0.1:8080/app.js"), configuration.mappings.map { it.localFilePath to it.remoteUrl })
    // Reads the breakpoints the debugger set in the VM and expects one targeted at the remote URL.
    val targets = process.vm!!.breakpointManager.breakpoints.map { it.target.toString() }
    assertTrue("http://127.0.0.1:8080/app.js" in targets, "the breakpoint is set on the remote URL: $targets")
  }

  @Test
  fun `the Scripts tab of a session lists its scripts and opens a source-mapped source`(@TempDir dir: Path) {
    val source = "const y: number = 1;\nconsole.log(y);\n"
    // The map's source is the TypeScript text held in sourcesContent, with Gson quoting and
    // escaping it; no y.ts exists on disk.
    Files.writeString(dir.resolve("y.js"), "const y = 1;\nconsole.log(y);\n//# sourceMappingURL=y.js.map\n")
    Files.writeString(dir.resolve("y.js.map"), """{"version":3,"file":"y.js","sources":["webpack:///src/y.ts"],"sourcesContent":[${Gson().toJson(source)}],""" +
                                               """"names":[],"mappings":"AAAA;AACA"}""")
    val tabs = (debug(dir, "y.js").session as XDebugSessionImpl).ui
    // The Scripts tab is a scroll pane around the tree.
    val tree = (tabs.getComponentAt(tabs.indexOfTab("Scripts")) as JScrollPane).viewport.view as JTree
    // Finds the node whose text is "y.ts" anywhere in the tree, or null.
    fun node() = (tree.model.root as DefaultMutableTreeNode).depthFirstEnumeration().toList().firstOrNull { "$it" == "y.ts" } as DefaultMutableTreeNode?
    for (i in 0 until 100) if (node() == null) Thread.sleep(100)
    SwingUtilities.invokeAndWait {
      tree.selectionPath = TreePath(node()!!.path)
      // A click count of 2 makes this a double click on the selected node, which opens its source.
      tree.dispatchEvent(MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, 2, false))
    }
    // The opened file is a LightVirtualFile, whose text comes from the map's sourcesContent.
    val file = FileEditorManager.getInstance(project).openFiles.single() as LightVirtualFile
    assertEquals("y.ts" to source, file.name to file.content.toString(), "the source opens with the text its map holds")
  }

  @Test
  fun `a VM-only script opens from the Scripts tree with its source`(@TempDir dir: Path) {
    // The sourceURL names the evaluated code, and no file of that name exists on disk, so its text
    // can only come from the VM.
    val source = "var vmOnly = 42;\n//# sourceURL=http://127.0.0.1:9/vm-only.js"
    Files.writeString(dir.resolve("app.js"), "eval(" + com.google.gson.Gson().toJson(source) + ");\nconsole.log(vmOnly);\n")
    // Breaking on the second line means the eval has already run and its script is loaded.
    val process = debug(dir, "app.js", 1)
    // Depth-first search for the node named vm-only.js.
    fun find(node: FileNode): FileNode? =
      if (node.fileInfo.name == "vm-only.js") node else node.children.firstNotNullOfOrNull { find(it as FileNode) }
    // The root node is built straight over the script manager's tree, without the Scripts tab's
    // UI.
    val node = find(RootScriptsNode(process, process.scriptManager.rootFileInfo, null))!!
    SwingUtilities.invokeAndWait { node.navigateToSource() }
    val file = FileEditorManager.getInstance(project).openFiles.single { it is VmScriptFile } as VmScriptFile
    assertTrue(FileEditorManager.getInstance(project).getEditors(file).single() is VmFileEditor)
    // The script's text loads asynchronously; this waits up to 10 seconds.
    for (i in 0 until 100) if (file.isLoaded) break else Thread.sleep(100)
    assertEquals(source, file.content.toString())
  }
}
