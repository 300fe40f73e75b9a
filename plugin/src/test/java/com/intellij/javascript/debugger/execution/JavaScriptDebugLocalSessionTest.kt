/*
 * Every test goes through debug. It writes a page and a script, sets a line breakpoint in the
 * script, and runs the configuration with the default run executor. Each pause is recorded as
 * file:line in the events queue, which the test then polls. In the local variant the configuration
 * opens the page by URI; in the remote variant the test starts Chromium itself on a free debugging
 * port. The HTTP case serves the files itself and answers the remote URL dialog.
 */
package com.intellij.javascript.debugger.execution

import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.javascript.debugger.breakpoints.JavaScriptBreakpointType
import com.intellij.notification.Notifications
import com.intellij.openapi.project.ProjectManager
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.sun.net.httpserver.HttpServer
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Window
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.URL
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import javax.swing.JDialog
import javax.swing.JOptionPane
import javax.swing.SwingUtilities

/** A page debugged in headless Chromium: launched by the local variant of the JavaScript Debug configuration, or attached to by the remote one. */
class JavaScriptDebugLocalSessionTest {
  private val type = XBreakpointType.EXTENSION_POINT_NAME.findExtension(JavaScriptBreakpointType::class.java)!!
  private val events = LinkedBlockingQueue<String>()
  private lateinit var breakpoint: XLineBreakpoint<XBreakpointProperties<*>>
  private var browser: Process? = null
  /**
   * Each test instance gets its own profile folder, which is passed as --user-data-dir and deleted
   * in tearDown.
   */
  private val profile = Files.createTempDirectory("chromium-profile")

  @AfterEach
  fun tearDown() {
    // destroyForcibly returns the process, so waitFor blocks until it exits before the profile is
    // deleted.
    browser?.destroyForcibly()?.waitFor()
    profile.toFile().deleteRecursively()
  }

  private fun <T> waitFor(value: () -> T?): T? {
    // Tries up to 100 times, 100 ms apart, which is about ten seconds, and returns the first
    // non-null value; null means time ran out.
    for (i in 0 until 100) value()?.let { return it } ?: Thread.sleep(100)
    return null
  }

  /**
   * Writes a page whose script computes in a loop, puts a breakpoint in the script and debugs the page's URL through the runner: the
   * remote variant attaches to a Chromium started by hand on it.
   */
  private fun debug(dir: Path, script: String, uri: String, remote: Boolean = false): XDebugSession {
    val chromium = System.getProperty("web.browser.chromium", "/usr/bin/chromium")
    // The test is skipped rather than failed when no executable exists at the property's path or
    // at the default path.
    assumeTrue(Files.isExecutable(Path.of(chromium)), "chromium is installed by .ci/run")
    Files.writeString(dir.resolve(script), "function compute() {\n  const value = 6 * 7;\n  return value;\n}\nsetInterval(compute, 200);\n")
    Files.writeString(dir.resolve("index.html"), "<html><head><title>loaded</title></head><body><script src=\"$script\"></script></body></html>\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    breakpoint = XDebuggerManager.getInstance(project).breakpointManager.addLineBreakpoint(type, "file://${dir.resolve(script)}", 2, null)

    val configurationType = JavascriptDebugConfigurationType.getTypeInstance()
    val configuration = (if (remote) configurationType.remoteFactory else configurationType.factory).createTemplateConfiguration(project) as JavaScriptDebugConfiguration
    configuration.name = "page"
    if (remote) {
      // Binding port 0 lets the system pick a free port; the socket is closed at once so Chromium
      // can take that port.
      configuration.remotePort = ServerSocket(0).use { it.localPort }
      browser = ProcessBuilder(chromium, "--headless", "--no-sandbox", "--disable-gpu", "--no-first-run", "--user-data-dir=$profile",
                               "--remote-debugging-address=127.0.0.1", "--remote-debugging-port=${configuration.remotePort}", uri)
        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start()
      // the page is loaded once the target has the page's title
      waitFor { runCatching { URL("http://127.0.0.1:${configuration.remotePort}/json/list").readText() }.getOrNull()?.takeIf { "\"loaded\"" in it } }
    }
    else configuration.uri = uri
    val executor = DefaultRunExecutor.getRunExecutorInstance()
    val runner = ProgramRunner.getRunner(executor.id, configuration)!!
    runner.execute(ExecutionEnvironment(executor, runner, configuration, project))
    // The newest listed session is taken as the one just started.
    val session = XDebuggerManager.getInstance(project).debugSessions.last()
    val listener = object : XDebugSessionListener {
      override fun sessionPaused() {
        events.add(session.currentStackFrame?.sourcePosition?.let { "${it.file.name}:${it.line}" } ?: "?")
      }
    }
    session.addSessionListener(listener)
    if (session.isSuspended) listener.sessionPaused() // a running page may stop before the listener is added
    return session
  }

  @Test
  fun `the local variant launches Chromium and stops on a breakpoint in the page's script`(@TempDir dir: Path) {
    val session = debug(dir, "page.js", "file://" + dir.resolve("index.html"))
    try {
      // poll waits up to 30 seconds and yields null on timeout, which then fails the comparison.
      assertEquals("page.js:2", events.poll(30, TimeUnit.SECONDS))
    }
    finally {
      session.stop()
    }
  }

  @Test
  fun `the remote variant attached to a page opened from a file finds its scripts on the file system and stops on a breakpoint`(@TempDir dir: Path) {
    val session = debug(dir, "app.js", "file://" + dir.resolve("index.html"), remote = true)
    try {
      assertEquals("app.js:2", events.poll(30, TimeUnit.SECONDS))
    }
    finally {
      session.stop()
    }
  }

  @Test
  fun `a script of a page served over HTTP asks for its remote URL, offering the page's, and stops once it is given`(@TempDir dir: Path) {
    val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    // The handler strips the eight-character /static/ prefix to find the file in the folder. A
    // response length of 0 means a chunked body of unknown length.
    server.createContext("/static/") { it.sendResponseHeaders(200, 0); it.responseBody.use { out -> Files.copy(dir.resolve(it.requestURI.path.substring(8)), out) } }
    server.start()
    val page = "http://127.0.0.1:${server.address.port}/static/"
    val session = debug(dir, "app.js", page + "index.html")
    try {
      // The notification is posted asynchronously, so the test polls for it by its text.
      val notification = waitFor { Notifications.Bus.getPosted().lastOrNull { it.content.contains("for app.js") } }
      assertEquals("Remote URL isn't specified for app.js: <a href=\"\">specify</a>", notification?.content)
      val action = type.getAdditionalPopupMenuActions(breakpoint, session).single()
      assertEquals("Specify Remote URL for app.js", action.templatePresentation.text)

      // The action opens a modal dialog, so it is started later on the event thread, and the test
      // finds the option pane among the showing windows.
      SwingUtilities.invokeLater { action.actionPerformed(null) }
      val pane = waitFor { Window.getWindows().firstNotNullOfOrNull { ((it as? JDialog)?.takeIf { it.isShowing }?.contentPane?.getComponent(0) as? JOptionPane) } }!!
      val offered = pane.initialSelectionValue
      // Setting inputValue before value stands for typing a URL and pressing OK; both run on the
      // event thread.
      SwingUtilities.invokeAndWait { pane.inputValue = page + "app.js"; pane.value = JOptionPane.OK_OPTION }
      // The offered value was read before answering; it is checked only now, after the answer has
      // closed the dialog.
      assertEquals(page + "index.html", offered, "the dialog offers the page's URL")
      assertEquals("app.js:2", events.poll(30, TimeUnit.SECONDS), "the mapped breakpoint is set in the page")
    }
    finally {
      session.stop()
      server.stop(0)
    }
  }
}
