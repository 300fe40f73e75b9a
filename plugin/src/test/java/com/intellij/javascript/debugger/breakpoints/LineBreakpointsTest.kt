/*
 * Checks where JavaScript line breakpoints may be placed and when placed ones are marked invalid.
 * The helper types give the test descriptor things to register: two file types, a
 * template-language handler, and a processor that makes files in scripts folders breakpoint-aware.
 * Each test opens a project in a temporary folder and writes files through write. canPutAt then
 * inspects them with zero-based line numbers.
 */
package com.intellij.javascript.debugger.breakpoints

import com.intellij.javascript.debugger.JSDebuggerBundle
import com.intellij.openapi.fileTypes.FileType
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.util.PairProcessor
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.impl.breakpoints.XLineBreakpointImpl
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.Icon

/** File types of a plug-in that embeds JavaScript, and of a template language, registered by the test descriptor. */
abstract class TestFileType(private val name: String) : FileType {
  override fun getName() = name
  override fun getDescription() = name
  /**
   * The default extension is the lower-cased name, so TestTemplate gives testtemplate.
   */
  override fun getDefaultExtension() = name.lowercase()
  override fun getIcon(): Icon? = null
  override fun isBinary() = false
}

object JscAdditionFileType : TestFileType("JSCAddition")

object TestTemplateFileType : TestFileType("TestTemplate")

class TestTemplateHandler : JavaScriptTemplateLanguageHandler() {
  /**
   * Only the TestTemplateFileType singleton, compared by identity, counts as a template file type.
   */
  override fun isTemplateFileType(fileType: FileType) = fileType === TestTemplateFileType
}

/** Accepts every file under a folder named "scripts". */
class ScriptFolderAwareness : PairProcessor<VirtualFile, Project> {
  /**
   * Only the immediate parent's name counts. scripts/run.txt passes, but docs/run.txt and files
   * nested deeper below scripts do not, and a file with no parent gives false.
   */
  override fun process(file: VirtualFile, project: Project) = file.parent?.name == "scripts"
}

class LineBreakpointsTest {
  private val type = XBreakpointType.EXTENSION_POINT_NAME.findExtension(JavaScriptBreakpointType::class.java)!!

  private fun write(dir: Path, name: String, text: String): VirtualFile {
    val path = dir.resolve(name)
    Files.createDirectories(path.parent)
    Files.writeString(path, text)
    // The non-null assertion fails the test at once if the virtual file system cannot find the new
    // file.
    return LocalFileSystem.getInstance().findFileByNioFile(path)!!
  }

  @Test
  fun `line breakpoints go on lines with code of JavaScript, HTML and TypeScript files`(@TempDir dir: Path) {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    val js = write(dir, "app.js", "function f() {\n\n  // note\n  return 1; /* done */\n}\n/* a\n   b */ run(\"x\");\n")
    assertTrue(type.canPutAt(js, 0, project))
    assertFalse(type.canPutAt(js, 1, project), "blank line")
    assertFalse(type.canPutAt(js, 2, project), "comment only")
    assertTrue(type.canPutAt(js, 3, project))
    assertFalse(type.canPutAt(js, 4, project), "closing brace")
    assertFalse(type.canPutAt(js, 5, project), "block comment start")
    assertTrue(type.canPutAt(js, 6, project), "code after a block comment")

    val html = write(dir, "index.html", "<html>\n<body>\n<script>\n  start();\n</script>\n<script type=\"text/template\">\n  <b>x</b>\n</script>\n</body>\n</html>\n")
    assertFalse(type.canPutAt(html, 1, project), "markup")
    assertTrue(type.canPutAt(html, 3, project), "script element")
    assertFalse(type.canPutAt(html, 6, project), "script of another type")

    val ts = write(dir, "main.ts", "let a: number = 1;\n\n")
    assertTrue(type.canPutAt(ts, 0, project))
    assertFalse(type.canPutAt(ts, 1, project))

    // A plain text file outside any scripts folder takes no breakpoint, even on a line that looks
    // like code.
    assertFalse(type.canPutAt(write(dir, "notes.txt", "run();\n"), 0, project))
  }

  @Test
  fun `files become breakpoint-aware through a registered bean or processor`(@TempDir dir: Path) {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    val addition = write(dir, "lib.jsca", "anything at all\n")
    assertEquals("JSCAddition", addition.fileType.name)
    assertTrue(JavaScriptBreakpointType.isBreakpointAware(addition, project))
    // Being breakpoint-aware lets any line take a breakpoint, even text that is not code.
    assertTrue(type.canPutAt(addition, 0, project))

    val inScripts = write(dir, "scripts/run.txt", "go\n")
    val elsewhere = write(dir, "docs/run.txt", "go\n")
    assertTrue(type.canPutAt(inScripts, 0, project))
    assertFalse(JavaScriptBreakpointType.isBreakpointAware(elsewhere, project))
    assertFalse(type.canPutAt(elsewhere, 0, project))
  }

  @Test
  fun `breakpoints in event handlers and template files are marked invalid`(@TempDir dir: Path) {
    val project = ProjectManager.getInstance().loadAndOpenProject(dir)
    val html = write(dir, "page.html", "<html>\n<button onclick=\"if (a > b) save();\n  close()\">Save</button>\n<script>\n  init();\n</script>\n</html>\n")
    val manager = XDebuggerManager.getInstance(project).breakpointManager
    val handlerLine = manager.addLineBreakpoint(type, html.url, 2, null) as XLineBreakpointImpl
    // Placing the breakpoint on the handler's second line is allowed; the invalid mark shows only
    // in the breakpoint's error message and icon.
    assertTrue(type.canPutAt(html, 2, project))
    assertEquals(JSDebuggerBundle.message("error.message.breakpoints.in.event.handlers.are.not.supported"), handlerLine.errorMessage)
    assertNotNull(handlerLine.icon)

    // Moving the breakpoint into the script element clears the mark.
    handlerLine.setLine(4)
    assertNull(handlerLine.errorMessage)
    assertNull(handlerLine.icon)

    val template = write(dir, "view.tmpl", "{{ name }}\n")
    val inTemplate = manager.addLineBreakpoint(type, template.url, 0, null) as XLineBreakpointImpl
    assertEquals(JSDebuggerBundle.message("error.message.breakpoint.in.0.files.are.not.supported", "TestTemplate", "IDE"), inTemplate.errorMessage)
  }
}
