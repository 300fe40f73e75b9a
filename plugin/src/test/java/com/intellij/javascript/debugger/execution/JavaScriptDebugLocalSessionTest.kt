package com.intellij.javascript.debugger.execution

import com.intellij.execution.executors.DefaultRunExecutor
import com.intellij.execution.runners.ExecutionEnvironment
import com.intellij.execution.runners.ProgramRunner
import com.intellij.javascript.debugger.breakpoints.JavaScriptBreakpointType
import com.intellij.openapi.project.ProjectManager
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpointType
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assumptions.assumeTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/** The local variant of the JavaScript Debug configuration: a page debugged in headless Chromium. */
class JavaScriptDebugLocalSessionTest {
  @Test
  fun `the local variant launches Chromium and stops on a breakpoint in the page's script`(@TempDir dir: Path) {
    assumeTrue(Files.isExecutable(Path.of(System.getProperty("web.browser.chromium", "/usr/bin/chromium"))), "chromium is installed by .ci/run")
    val script = dir.resolve("page.js")
    Files.writeString(script, "function compute() {\n  const value = 6 * 7;\n  return value;\n}\nsetInterval(compute, 200);\n")
    Files.writeString(dir.resolve("index.html"), "<html><body><script src=\"page.js\"></script></body></html>\n")
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    val type = XBreakpointType.EXTENSION_POINT_NAME.findExtension(JavaScriptBreakpointType::class.java)!!
    XDebuggerManager.getInstance(project).breakpointManager.addLineBreakpoint(type, "file://$script", 2, null)

    val configuration = JavascriptDebugConfigurationType.getTypeInstance().factory.createTemplateConfiguration(project) as JavaScriptDebugConfiguration
    configuration.name = "page"
    configuration.uri = "file://" + dir.resolve("index.html")
    val executor = DefaultRunExecutor.getRunExecutorInstance()
    val runner = ProgramRunner.getRunner(executor.id, configuration)!!
    runner.execute(ExecutionEnvironment(executor, runner, configuration, project))
    val session = XDebuggerManager.getInstance(project).debugSessions.last()
    val events = LinkedBlockingQueue<String>()
    session.addSessionListener(object : XDebugSessionListener {
      override fun sessionPaused() {
        events.add(session.currentStackFrame?.sourcePosition?.let { "${it.file.name}:${it.line}" } ?: "?")
      }
    })
    try {
      assertEquals("page.js:2", events.poll(30, TimeUnit.SECONDS))
    }
    finally {
      session.stop()
    }
  }
}
