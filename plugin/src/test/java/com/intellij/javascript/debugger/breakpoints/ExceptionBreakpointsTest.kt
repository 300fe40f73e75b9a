/*
 * Tests the exception breakpoint type through the breakpoint manager of a freshly opened project.
 * Adding a breakpoint asks for an exception name through Messages, and the tests answer by
 * installing a test input dialog. The AfterEach hook removes that dialog so no canned answer
 * carries into a later test. The tests cover adding and cancelling, the single default breakpoint
 * that stands for any exception, the toolbar action that toggles it, and the properties panel that
 * edits the name.
 */
package com.intellij.javascript.debugger.breakpoints

import com.intellij.javascript.debugger.actions.ToggleExceptionBreakpointAction
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.actionSystem.Presentation
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.ui.Messages
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpointType
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class ExceptionBreakpointsTest {
  /**
   * The type is looked up as a registered extension, so the tests use the same instance the
   * breakpoint manager holds.
   */
  private val type = XBreakpointType.EXTENSION_POINT_NAME.findExtension(JavaScriptExceptionBreakpointType::class.java)!!

  @AfterEach
  fun noDialog() {
    Messages.setTestInputDialog(null as Messages.TestInputDialog?)
  }

  @Test
  fun `an exception breakpoint is added by name and the default one breaks on any exception`(@TempDir dir: Path) {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    val manager = XDebuggerManager.getInstance(project).breakpointManager
    Messages.setTestInputDialog { _, _ -> "TypeError" }
    val added = type.addBreakpoint(project, null)!!
    assertEquals("TypeError", type.getDisplayText(added))
    // Only the added breakpoint is listed; the default breakpoint is not part of getBreakpoints
    // here.
    assertEquals(listOf(added), manager.getBreakpoints(type).toList())

    val default = manager.getDefaultBreakpoints(type).single()
    assertEquals("Any exception", type.getDisplayText(default))

    // Cancelling the dialog adds nothing.
    Messages.setTestInputDialog { _, _ -> null }
    assertNull(type.addBreakpoint(project, null))
    assertEquals(1, manager.getBreakpoints(type).size)
  }

  @Test
  fun `the toolbar action switches breaking on any exception`(@TempDir dir: Path) {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    val default = XDebuggerManager.getInstance(project).breakpointManager.getDefaultBreakpoints(type).single()
    val event = AnActionEvent.createFromDataContext("DebuggerToolbar", Presentation(), DataContext.of(mapOf(CommonDataKeys.PROJECT.name to project)))
    val action = ToggleExceptionBreakpointAction()
    action.update(event)
    assertTrue(event.presentation.isEnabled)
    assertTrue(default.isEnabled)
    // Each actionPerformed flips the default breakpoint's enabled state, so two calls bring it
    // back to enabled.
    action.actionPerformed(event)
    assertFalse(default.isEnabled)
    action.actionPerformed(event)
    assertTrue(default.isEnabled)
  }

  @Test
  fun `the properties panel edits the exception name, empty meaning any`(@TempDir dir: Path) {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    Messages.setTestInputDialog { _, _ -> "RangeError" }
    val breakpoint = type.addBreakpoint(project, null)!!
    val panel = type.createCustomPropertiesPanel()!!
    panel.loadFrom(breakpoint)
    val field = (panel.component as javax.swing.JPanel).components.filterIsInstance<javax.swing.JTextField>().single()
    assertEquals("RangeError", field.text)
    // A name made only of spaces is saved as empty, and an empty name displays as Any exception.
    field.text = "  "
    panel.saveTo(breakpoint)
    assertEquals("Any exception", type.getDisplayText(breakpoint))
  }
}
