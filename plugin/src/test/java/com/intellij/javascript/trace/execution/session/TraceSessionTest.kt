/*
 * Drives a Node.js trace session directly, without the panel: the session reports the app's
 * context and each top-level event through callbacks, and on request fetches an event's call stack
 * and a frame's traced source. Callbacks may come on other threads, so results pass through
 * CompletableFuture and CopyOnWriteArrayList and are awaited for at most 30 seconds. The callbacks
 * are registered before startNotify so no early report is lost, and the session and project are
 * disposed in finally.
 */
package com.intellij.javascript.trace.execution.session

import com.intellij.javascript.nodejs.NodeDetectionUtil
import com.intellij.javascript.trace.execution.TraceNodeConfiguration
import com.intellij.javascript.trace.execution.TraceNodeConfigurationType
import com.intellij.javascript.trace.execution.TraceNodeRunConfigurationSettings
import com.intellij.javascript.trace.execution.common.ContextMetadata
import com.intellij.javascript.trace.execution.common.EventMetadataExtended
import com.intellij.javascript.trace.execution.common.FileLoadedHandler
import com.intellij.javascript.trace.execution.common.OriginalTraceVirtualFile
import com.intellij.javascript.trace.execution.common.RuntimeFunctionScope
import com.intellij.javascript.trace.execution.common.StackEntryBase
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.ServerSocket
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

class TraceSessionTest {
  /**
   * get throws TimeoutException when the session does not answer in time.
   */
  private fun <T> CompletableFuture<T>.await(): T = get(30, TimeUnit.SECONDS)

  @Test
  fun `a Node_js trace reports its app's context and events and fetches an event's stack and source`(@TempDir dir: Path) {
    val source = "function greet(name) {\n  return 'hi ' + name;\n}\nfunction twice(n) {\n  const said = greet('x');\n  return n * 2;\n}\ntwice(21);\ngreet('bob');\n"
    Files.writeString(dir.resolve("app.js"), source)
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    val configuration = TraceNodeConfigurationType().configurationFactories[0].createTemplateConfiguration(project) as TraceNodeConfiguration
    // Opening and closing a socket on port 0 yields a port that was free a moment ago.
    val port = ServerSocket(0).use { it.localPort }
    configuration.traceSettings = TraceNodeRunConfigurationSettings(port, "", null, NodeDetectionUtil.listAllPossibleNodeInterpreters().first().path,
                                                                    "", dir.toString(), "app.js", "", mapOf(), true)
    val session = TraceSessionImpl(configuration, project)
    try {
      val context = CompletableFuture<ContextMetadata>()
      val events = CopyOnWriteArrayList<EventMetadataExtended>()
      val bothEvents = CompletableFuture<Unit>()
      session.onNewContext { context.complete(it) }
      session.onNewEvent {
        events.add(it)
        // Both top-level calls have been reported once the second event arrives.
        if (events.size == 2) bothEvents.complete(Unit)
      }
      session.processHandler.startNotify()

      assertEquals(dir.resolve("app.js").toString(), context.await().doc)
      assertTrue(context.await().agent.startsWith("node.js"), context.await().agent)
      bothEvents.await()
      assertEquals(listOf("twice", "greet"), events.map { it.name })
      // twice's event counts 2 calls, its own and the nested greet('x'), while greet('bob') counts
      // 1.
      assertEquals(listOf(2, 1), events.map { it.callCount })
      assertTrue(session.isRunning)

      val stack = CompletableFuture<Array<StackEntryBase>>()
      val progress = CopyOnWriteArrayList<Double>()
      // Progress values arrive as the stack loads; the last must be 1.0.
      session.getEvent(events[0], { progress.add(it) }, { stack.complete(it) })
      val scopes = stack.await().map { it as RuntimeFunctionScope }
      // twice is the outer frame at depth 0, and greet is inside it at depth 1.
      assertEquals(listOf("twice" to 0, "greet" to 1), scopes.map { it.name to it.depth })
      assertEquals(mapOf("n" to "21"), scopes[0].arguments)
      // Values are rendered as source text: 42, and the string with its quotes.
      assertEquals(listOf("42", "\"hi x\""), scopes.map { it.value })
      assertEquals(1.0, progress.last())
      // greet's caller statement in twice is twice's first statement, the greet('x') call.
      assertEquals(scopes[0].statements[0], scopes[1].getCallerStatement(scopes[0]))

      val loaded = CompletableFuture<OriginalTraceVirtualFile>()
      session.getTracedSourceFile(scopes[0], FileLoadedHandler { file, _, _ -> loaded.complete(file) }, false)
      val file = loaded.await()
      assertEquals(source, String(file.contentsToByteArray()))
      assertEquals(dir.resolve("app.js").toString(), file.projectFile?.path)
      assertEquals(listOf("const said = greet('x');", "return n * 2;"), scopes[0].statements.map { it.codeElement.name })
      assertEquals(listOf(4, 5), scopes[0].statements.map { it.codeElement.range.rowStart })
    }
    finally {
      Disposer.dispose(session)
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }
}
