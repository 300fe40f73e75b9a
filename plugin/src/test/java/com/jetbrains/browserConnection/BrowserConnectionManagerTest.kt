/*
 * Opens a real web socket from the test to the IDE's built-in server on /browserConnection and
 * exchanges JSON-RPC messages in both directions. The listener assembles each incoming message and
 * queues it as a JSON object; next() takes them off in arrival order, and waitFor polls state that
 * the IDE updates on its own threads. The test expects the manager to register the socket as a
 * Chrome connection, reject a wait for an absent browser once its parent is disposed, answer the
 * browser's Ide calls, and send its own Debugger calls that the socket answers by id.
 */
package com.jetbrains.browserConnection

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.intellij.ide.browsers.WebBrowser
import com.intellij.ide.impl.ProjectUtil
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.util.Disposer
import org.jetbrains.ide.BuiltInServerManager
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.net.URI
import java.net.http.HttpClient
import java.net.http.WebSocket
import java.nio.file.Path
import java.util.concurrent.CompletionStage
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

class BrowserConnectionManagerTest {
  /**
   * Filled on the web socket's thread and drained on the test thread, hence a blocking queue.
   */
  private val received = LinkedBlockingQueue<JsonObject>()

  private val listener = object : WebSocket.Listener {
    // One message can arrive in several onText calls; the fragments gather here until the last one
    // and are cleared after each complete message.
    private val text = StringBuilder()

    override fun onText(webSocket: WebSocket, data: CharSequence, last: Boolean): CompletionStage<*>? {
      text.append(data)
      if (last) {
        received.add(JsonParser.parseString(text.toString()).asJsonObject)
        text.setLength(0)
      }
      // Asks for one more message; without this demand the web socket delivers nothing after the
      // first message.
      webSocket.request(1)
      // Returning null tells the web socket the data may be released at once, which holds because
      // it has already been copied into the builder.
      return null
    }
  }

  /**
   * Waits up to 10 seconds for the next message and fails the test instead of returning null.
   */
  private fun next(): JsonObject = received.poll(10, TimeUnit.SECONDS) ?: fail("no message from the IDE")

  /**
   * Polls every 20 ms for up to 10 seconds and returns the first non-null value.
   */
  private fun <T> waitFor(value: () -> T?): T {
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
      value()?.let { return it }
      Thread.sleep(20)
    }
    fail<Unit>("timed out")
    // fail always throws, but as fail<Unit> its return type is not Nothing, so this throw lets the
    // function type-check.
    throw IllegalStateException()
  }

  @Test
  fun `a browser connects over a web socket and calls the IDE, and the IDE calls it`(@TempDir dir: Path) {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    val manager = BrowserConnectionManager.getInstance()
    // The query's f=chrome is what the test expects to be registered as WebBrowser.CHROME.
    val webSocket = HttpClient.newHttpClient().newWebSocketBuilder()
      .buildAsync(URI("ws://127.0.0.1:${BuiltInServerManager.getInstance().port}/browserConnection?v=1.2&f=chrome"), listener).join()
    try {
      assertSame(manager, BrowserConnectionManager.getInstance())
      // Registration happens after the handshake on another thread, so the test polls for it.
      val client = waitFor { manager.findConnectedBrowser(WebBrowser.CHROME) }
      assertTrue(manager.hasConnections())
      assertSame(WebBrowser.CHROME, manager.getBrowser(client))
      // For a browser that is already connected, the promise is resolved at once and no parent
      // disposable is needed.
      assertSame(client, manager.getConnectedBrowser(WebBrowser.CHROME, null).result)

      // a browser not connected: waited for until the parent is disposed
      val parent = Disposer.newDisposable()
      val firefox = manager.getConnectedBrowser(WebBrowser.FIREFOX, parent)
      assertFalse(firefox.isProcessed)
      Disposer.dispose(parent)
      // Disposing the parent rejects the pending promise rather than leaving it waiting for ever.
      assertTrue(firefox.isRejected)

      // the browser calls the IDE's domain: the last open project's window is focused
      webSocket.sendText("""{"jsonrpc":"2.0","id":7,"method":"Ide.focusProjectWindow","params":["http://localhost:8080/index.html"]}""", true).join()
      val answer = next()
      // The answer carries the request's id 7 and a result that is JSON null.
      assertEquals(7, answer["id"].asInt)
      assertTrue(answer.has("result") && answer["result"].isJsonNull, answer.toString())
      // Focusing the window happens asynchronously, so the test polls until the focused project is
      // this one.
      assertSame(project, waitFor { ProjectUtil.getFocusedProject()?.takeIf { it === project } })

      webSocket.sendText("""{"jsonrpc":"2.0","id":8,"method":"Ide.closeEverything","params":[]}""", true).join()
      // -32601 is the JSON-RPC code for an unknown method, expected for any name outside the Ide
      // domain.
      assertEquals(-32601, next()["error"].asJsonObject["code"].asInt)

      // the IDE calls the browser and gets its answer
      val attached = manager.attachInspector(client, "http://localhost:8080/index.html", false)
      // The IDE's call reaches the browser as the next queued message.
      val call = next()
      assertEquals("Debugger.attach", call["method"].asString)
      assertEquals("""["http://localhost:8080/index.html",false]""", call["params"].toString())
      // The reply reuses the id the IDE chose, which is how the manager pairs it with the pending
      // call.
      webSocket.sendText("""{"jsonrpc":"2.0","id":${call["id"].asInt},"result":3}""", true).join()
      // The JSON number 3 is expected to arrive as the double 3.0.
      assertEquals(3.0, waitFor { attached.result })
    }
    finally {
      // Aborts the socket without a closing handshake before the project is disposed.
      webSocket.abort()
      ProjectManager.getInstance().closeAndDispose(project)
    }
  }
}
