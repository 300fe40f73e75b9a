/*
 * Round-trips host commands and reverse-request messages through kotlinx.serialization JSON and
 * compares the decoded values with the originals. For the launch command, the browser must come
 * back as the very instance the browser manager holds. The reverse request must keep its request
 * id and its transport payload under the HostCommand serializer.
 */
package com.intellij.javascript.debugger.common.rpc.messaging

import com.intellij.ide.browsers.WebBrowserManager
import com.intellij.javascript.debugger.common.browser.CdpTransport
import com.intellij.xdebugger.impl.rpc.XDebugSessionId
import kotlinx.serialization.json.Json
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertSame
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class HostCommandTest {
  @Test
  fun `host commands and reverse requests survive a JSON round trip`() {
    val browser = WebBrowserManager.getInstance().browsers.first()
    val launch: HostCommand = HostCommand.LaunchBrowserSession(XDebugSessionId(7), browser, "http://127.0.0.1:8080/")
    val decoded = Json.decodeFromString(HostCommand.serializer(), Json.encodeToString(HostCommand.serializer(), launch))
    assertEquals(launch, decoded)
    // assertSame checks identity rather than equality, so a decoded copy of the browser would fail
    // here.
    assertSame(browser, (decoded as HostCommand.LaunchBrowserSession).browser)

    val message = ReverseRequestMessage<HostCommand>(3, HostCommand.LaunchBrowserSession.Success(CdpTransport("127.0.0.1", 9222)))
    val serializer = ReverseRequestMessage.serializer(HostCommand.serializer())
    val back = Json.decodeFromString(serializer, Json.encodeToString(serializer, message))
    assertEquals(3, back.requestId)
    assertEquals(CdpTransport("127.0.0.1", 9222), (back.payload as HostCommand.LaunchBrowserSession.Success).transport)
  }

  @Test
  fun `the generic error encodes and decodes`() {
    val error: HostCommand = HostCommand.Error("no browser")
    val text = Json.encodeToString(HostCommand.serializer(), error)
    // The message text must appear in the encoded JSON itself, not only survive the round trip.
    assertTrue(text.contains("no browser"), text)
    assertEquals(error, Json.decodeFromString(HostCommand.serializer(), text))
  }
}
