/*
 * Checks how the debugger settings turn stepping filter masks into matchers, how the settings page
 * copies and applies its values, and which port the built-in server uses. Every test writes to the
 * one shared settings instance and then calls a notify method such as onSettingsChanged, because
 * the computed values read afterwards only change on that call. defaults loads an empty state
 * after each test, so no test sees another's changes.
 */
package com.intellij.javascript.debugger.settings

import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings.JSDebuggerSettingsState
import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings.SteppingFilterState
import com.intellij.notification.Notifications
import com.intellij.ui.table.JBTable
import org.jetbrains.ide.BuiltInServerManager
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.awt.Container
import java.net.InetAddress
import java.net.ServerSocket
import javax.swing.JCheckBox

class DebuggerSettingsTest {
  /**
   * Application-wide instance, shared by every test in this class.
   */
  private val settings = JavaScriptDebuggerSettings.getInstance()

  @AfterEach
  fun defaults() {
    settings.loadState(JSDebuggerSettingsState())
    JavaScriptDebuggerSettings.onSettingsChanged(true, true)
  }

  private fun filters(vararg filters: SteppingFilterState) {
    // Replaces the whole state, so only the given filters remain; the (false, true) notification
    // is enough to rebuild computedSteppingFilters, as the first test relies on.
    settings.loadState(JSDebuggerSettingsState().apply { steppingFilters = filters.toMutableList() })
    JavaScriptDebuggerSettings.onSettingsChanged(false, true)
  }

  @Test
  fun `enabled stepping filters match script URLs by mask`() {
    // The second filter is disabled, so only the first one yields a matcher.
    filters(SteppingFilterState(true, "http://cdn/*.js"), SteppingFilterState(false, "http://app/*"))
    val matchers = settings.computedSteppingFilters
    assertEquals(1, matchers.size)
    assertTrue(matchers[0].acceptsCharSequence("http://cdn/lib/jquery.js"))
    assertFalse(matchers[0].acceptsCharSequence("http://cdn/lib/jquery.css"))
    assertFalse(matchers[0].acceptsCharSequence("http://app/main.js"))

    // With the master switch off the list must be empty, even though an enabled filter is still
    // stored.
    settings.state.isSteppingFiltersEnabled = false
    JavaScriptDebuggerSettings.onSettingsChanged(false, true)
    assertTrue(settings.computedSteppingFilters.isEmpty())
  }

  /**
   * Pre-order walk of all nested components, each container followed by its children.
   */
  private fun Container.descendants(): List<java.awt.Component> = components.flatMap { listOf(it) + ((it as? Container)?.descendants() ?: emptyList()) }

  private inline fun <reified T> Container.all(): List<T> = descendants().filterIsInstance<T>()

  @Test
  fun `the settings page applies its changes and keeps its table rows apart from the settings`() {
    filters(SteppingFilterState(true, "http://cdn/*"))
    val page = settings.createConfigurable()
    page.reset()
    assertFalse(page.isModified)
    val panel = page.createComponent() as Container
    // Found by its label; single fails if no checkbox or several checkboxes carry it.
    val showFunctions = panel.all<JCheckBox>().single { it.text == "Show function values" }
    // Clicking turns the option off, since a fresh state has it on, as the assertion after apply
    // shows.
    showFunctions.doClick()
    assertTrue(page.isModified)
    page.apply()
    assertFalse(settings.state.isShowFunctions)
    assertFalse(page.isModified)

    // Editing a row after Apply changes only the page until it is applied again.
    val table = panel.all<JBTable>().single()
    // Clears the enabled cell of the first row, but the stored filter stays enabled, so the table
    // holds its own copies; the matcher list only empties once apply runs.
    table.model.setValueAt(false, 0, 0)
    assertTrue(settings.state.steppingFilters.single().isEnabled)
    assertTrue(page.isModified)
    assertEquals(1, settings.computedSteppingFilters.size)
    page.apply()
    assertTrue(settings.computedSteppingFilters.isEmpty())
  }

  @Test
  fun `the built-in server runs on the custom port while it can bind it`() {
    // Gets a free loopback port and closes the socket at once, so the port is free when the server
    // binds it.
    val free = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
    settings.state.builtInServerPort = free
    JavaScriptDebuggerSettings.onBuiltInServerPortChanged()
    assertEquals(free, settings.effectiveBuiltInServerPort)

    // The socket stays open for the block, so the custom port is taken: the effective port falls
    // back to the server manager's port, and a notification naming the custom port is posted.
    ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { taken ->
      settings.state.builtInServerPort = taken.localPort
      JavaScriptDebuggerSettings.onBuiltInServerPortChanged()
      assertEquals(BuiltInServerManager.getInstance().port, settings.effectiveBuiltInServerPort)
      assertTrue(Notifications.Bus.getPosted().last().content.contains("custom port ${taken.localPort}"))
    }
  }
}
