/*
 * Builds a source map for two TypeScript sources by hand and checks decoding, file type detection,
 * the Add Source Contents action and the Visualizer editor tab. segments lists every mapping as
 * plain numbers; mappings() and vlq() encode them into a version 3 "mappings" string, and setUp
 * writes it with sourceRoot "../src" next to the generated out/app.js. setUp must run first in
 * each test that uses files, since it writes them and opens the project that tearDown closes; dir
 * is a fresh temporary folder per test.
 */
package com.jetbrains.javascript.debugger.sourcemap

import com.google.gson.JsonParser
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.CommonDataKeys
import com.intellij.openapi.actionSystem.DataContext
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.ui.EditorNotificationPanel
import com.intellij.util.LocalFileUrl
import com.intellij.util.Urls
import com.jetbrains.javascript.debugger.sourcemap.visualizer.actions.BaseSourceMapAction
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.awt.Color
import java.awt.Container
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.JComboBox
import javax.swing.JScrollPane
import javax.swing.JSplitPane
import javax.swing.JTextArea
import javax.swing.SwingUtilities
import javax.swing.text.DefaultHighlighter

class SourceMapTest {
  @TempDir
  lateinit var dir: Path
  private var project: Project? = null

  private val aTs = "let x: number = 1;\nfunction add(a: number, b: number) { return a + b; }\n"
  private val bTs = "const y = add(x, 2);\n"
  private val appJs = "var x = 1;\nfunction add(a, b) { return a + b; }\nvar y = add(1, 2);\n"

  /** Segments: generated line, column, then source index, source line, source column and name index, if any. */
  private val segments = listOf(
    intArrayOf(0, 0, 0, 0, 0), intArrayOf(0, 4, 0, 0, 4, 0), intArrayOf(0, 8, 0, 0, 16),
    intArrayOf(1, 0, 0, 1, 0), intArrayOf(1, 9, 0, 1, 9, 1), intArrayOf(1, 35),
    intArrayOf(2, 0, 1, 0, 0), intArrayOf(2, 4, 1, 0, 6, 2), intArrayOf(2, 8, 1, 0, 10, 1),
    // the constant 1 inlined from a.ts, then the 2 of b.ts
    intArrayOf(2, 12, 0, 0, 16), intArrayOf(2, 15, 1, 0, 17))

  /**
   * Moves the sign into the lowest bit, so 5 becomes 10 and -3 becomes 7, then emits 5 bits per
   * base64 digit, lowest group first, with 32 marking that more follow: 16 becomes 32 and encodes
   * as "gB".
   */
  private fun vlq(value: Int): String {
    var v = if (value < 0) (-value shl 1) or 1 else value shl 1
    val out = StringBuilder()
    do {
      var digit = v and 31
      v = v ushr 5
      if (v > 0) digit = digit or 32
      out.append("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"[digit])
    } while (v > 0)
    return out.toString()
  }

  /** Encodes the segments as a Source Map v3 "mappings" value. */
  private fun mappings(): String {
    // Last generated column, then last source index, source line, source column and name index;
    // only the column restarts on each generated line, the others carry across lines.
    val previous = IntArray(5)
    // One list per generated line, since app.js has three lines.
    val lines = Array(3) { mutableListOf<String>() }
    for (s in segments) {
      // The first segment of a line stores its column as is; later ones store the change, so (0,
      // 4) after (0, 0) gives 4.
      val fields = StringBuilder(vlq(s[1] - if (lines[s[0]].isEmpty()) 0 else previous[0]))
      previous[0] = s[1]
      // Field s[i] is paired with previous[i - 1], since s[0] is the line and needs no delta.
      for (i in 2 until s.size) {
        fields.append(vlq(s[i] - previous[i - 1]))
        previous[i - 1] = s[i]
      }
      lines[s[0]].add(fields.toString())
    }
    // Segments are joined by commas within a line and lines by semicolons.
    return lines.joinToString(";") { it.joinToString(",") }
  }

  private fun write(path: String, text: String): VirtualFile {
    val file = dir.resolve(path)
    Files.createDirectories(file.parent)
    Files.writeString(file, text)
    return LocalFileSystem.getInstance().findFileByNioFile(file)!!
  }

  private fun setUp(): VirtualFile {
    write("src/a.ts", aTs)
    write("src/b.ts", bTs)
    write("out/app.js", appJs)
    project = ProjectManager.getInstance().loadAndOpenProject(dir)
    // sourceRoot "../src" is relative to out/, so the sources resolve to dir/src/a.ts and
    // dir/src/b.ts.
    return write("out/app.js.map", """{"version":3,"file":"app.js","sourceRoot":"../src","sources":["a.ts","b.ts"],""" +
                                    """"names":["x","add","y"],"mappings":"${mappings()}"}""")
  }

  @AfterEach
  fun tearDown() {
    project?.let { ProjectManager.getInstance().closeAndDispose(it) }
  }

  @Test
  fun `a map made for two sources decodes to its entries and source positions`() {
    val map = BaseSourceMapAction.compute(setUp())!!
    assertEquals("app.js", map.outFile)
    assertEquals(listOf("$dir/src/a.ts", "$dir/src/b.ts"), map.sources.map { it.path })
    // One decoded entry per segment.
    assertEquals(segments.size, map.mappings.size)

    val add = map.findEntry(2, 9)!!
    assertEquals(listOf(2, 8, 1, 0, 10, "add"), listOf(add.generatedLine, add.generatedColumn, add.source, add.sourceLine, add.sourceColumn, add.name))
    assertEquals("$dir/src/b.ts", map.sourceResolver.getLocalFilePath(add))
    // The raw source is the sourceRoot joined with the listed source name.
    assertEquals("../src/b.ts", map.sourceResolver.getRawSource(add))
    // before the first segment of a line: that line's first segment
    assertEquals(3, map.findEntryIndex(1, 0))
    // Column 36 lies after (1, 35), which has no source, so source and source line are -1 and no
    // source is found.
    val unmapped = map.findEntry(1, 36)!!
    assertEquals(listOf(35, -1, -1), listOf(unmapped.generatedColumn, unmapped.source, unmapped.sourceLine))
    assertNull(map.sourceResolver.getSource(unmapped))

    // the entries of a source in source order, found by URL or by the local file
    val aEntries = map.sourceResolver.findEntries(listOf(Urls.newLocalFileUrl("$dir/src/a.ts")), map, null)!!
    // In source order, (0, 16) occurs twice because generated 0:8 and the inlined 2:12 both map to
    // a.ts 0:16.
    assertEquals(listOf(0 to 0, 0 to 4, 0 to 16, 0 to 16, 1 to 0, 1 to 9), aEntries.map { it!!.sourceLine to it.sourceColumn })
    val first = map.findFirstEntryInLine(listOf(Urls.newUri("http", "/other.ts")), 1, LocalFileSystem.getInstance().findFileByPath("$dir/src/a.ts"), null)!!
    assertEquals(1 to 0, first.generatedLine to first.generatedColumn)
    // c.ts is not among the sources, so null is expected rather than an empty list.
    assertNull(map.sourceResolver.findEntries(listOf(LocalFileUrl("$dir/src/c.ts")), map, null))
  }

  @Test
  fun `text that is not a source map decodes to null`() {
    // Builds the resolver for whatever source list the decoder reads.
    val resolver = com.intellij.util.Function<List<String>, SourceResolver> { SourceResolver(it, false, null) }
    // Each text is expected to decode to null: not JSON, not an object, another version, missing
    // sources or mappings, or malformed mappings.
    for (text in listOf("[1, 2]", "not json {", """{"version":2,"sources":[],"mappings":""}""", """{"version":3,"names":[]}""",
                        """{"version":3,"sources":["a.js"],"mappings":"AA!A"}""", """{"version":3,"sources":["a.js"],"mappings":"AAAAC"}""",
                        """{"version":3,"sources":["a.js"],"mappings":"ACAA"}""")) {
      assertNull(SourceMapDecoder.decode(text, resolver), text)
    }
    val map = SourceMapDecoder.decode(""")]}'""" + "\n" + """{"version":3,"sources":["http://h/a.js"],"mappings":";AAAA"}""", resolver)!!
    assertEquals("http://h/a.js", map.sources[0].toExternalForm())
    assertEquals(1, map.mappings.single().generatedLine)
  }

  @Test
  fun `the file type detects a source map by its content and rejects other JSON`() {
    setUp()
    assertSame(SourceMapFileType.INSTANCE, LocalFileSystem.getInstance().findFileByPath("$dir/out/app.js.map")!!.fileType)
    // Detection goes by content: a numeric version 3 with names is enough, whatever the key order.
    assertSame(SourceMapFileType.INSTANCE, write("names.map", """{"names": ["a"], "version": 3}""").fileType)
    // Each of these is expected not to be a source map: a different shape, a version string, a
    // non-object or non-JSON text, or a .json name.
    for ((name, text) in listOf("package.map" to """{"name": "x", "version": 3}""", "version.map" to """{"version": "3"}""",
                                "list.map" to "[3]", "text.map" to "not json", "app.json" to """{"version": 3}""")) {
      assertNotSame(SourceMapFileType.INSTANCE, write(name, text).fileType, name)
    }
  }

  @Test
  fun `add source contents writes a copy of the map with the sources' texts`() {
    val mapFile = setUp()
    val action = ActionManager.getInstance().getAction("JavaScriptDebugger.AddSourceContents")
    // The action finds the file and the project through this data context.
    val context = DataContext.of(mapOf(CommonDataKeys.VIRTUAL_FILE.name to mapFile, CommonDataKeys.PROJECT.name to project))
    val event = AnActionEvent.createFromDataContext("ProjectViewPopup", null, context)
    action.update(event)
    assertTrue(event.presentation.isEnabledAndVisible)
    action.actionPerformed(event)

    val copy = dir.resolve("out/app.js.source.map")
    // The copy is written asynchronously, so this polls until it exists and parses.
    val json = waitFor("the copy") { runCatching { JsonParser.parseString(Files.readString(copy)).asJsonObject }.getOrNull() }
    assertEquals(listOf(aTs, bTs), json["sourcesContent"].asJsonArray.map { it.asString })
    // The copy keeps the original mappings unchanged.
    assertEquals(mappings(), json["mappings"].asString)

    val other = AnActionEvent.createFromDataContext("ProjectViewPopup", null, DataContext.of(mapOf(
      CommonDataKeys.VIRTUAL_FILE.name to LocalFileSystem.getInstance().findFileByPath("$dir/out/app.js"), CommonDataKeys.PROJECT.name to project)))
    action.update(other)
    assertFalse(other.presentation.isEnabledAndVisible)
  }

  private fun onEdt(action: () -> Unit) = SwingUtilities.invokeAndWait(action)

  /**
   * Like the other waitFor, but evaluates value on the event thread each time, since it reads
   * Swing components.
   */
  private fun <T> waitFor(what: String, value: () -> T?): T {
    val deadline = System.currentTimeMillis() + 10_000
    while (System.currentTimeMillis() < deadline) {
      var result: T? = null
      onEdt { result = value() }
      result?.let { return it }
      Thread.sleep(20)
    }
    fail<Unit>("timed out waiting for $what")
    throw IllegalStateException()
  }

  private fun textArea(scrollPane: java.awt.Component) = (scrollPane as JScrollPane).viewport.view as JTextArea

  @Test
  fun `the visualizer tab selects the source segment of a generated position`() {
    val mapFile = setUp()
    val editors = FileEditorManager.getInstance(project!!).openFile(mapFile, true)
    assertEquals(listOf("Text", "Visualizer"), editors.map { it.name })
    // The Visualizer tab builds its UI later, so the test waits for the split pane.
    val splitter = waitFor("the inspector") { editors[1].component.components.firstOrNull() as JSplitPane? }
    val generated = textArea(splitter.leftComponent)
    val right = splitter.rightComponent as Container
    // the generated file is coloured segment by segment
    assertTrue(generated.highlighter.highlights.size >= segments.size)

    // the caret on "add" of line 2: its segment in b.ts runs to the next entry of b.ts, not to the 1 inlined from a.ts
    onEdt { generated.caretPosition = appJs.indexOf("add(1") + 1 }
    val source = waitFor("the source editor") { right.components.getOrNull(1)?.let { textArea(it) } }
    // Index 1 in the sources combo box is b.ts.
    assertEquals(1, (right.getComponent(0) as JComboBox<*>).selectedIndex)
    val selected = waitFor("the selected segment") {
      // The selected segment is the highlight painted in black.
      source.highlighter.highlights.firstOrNull { (it.painter as DefaultHighlighter.DefaultHighlightPainter).color == Color.BLACK }
    }
    // Offsets 10 to 17 of bTs run from "add" to the "2"; the segment at 2:12 belongs to a.ts, so
    // the b.ts segment ends at the next b.ts entry.
    assertEquals(10 to 17, selected.startOffset to selected.endOffset)
    assertEquals(10, source.caretPosition)
  }

  @Test
  fun `the visualizer tab tells when a map cannot be decoded`() {
    setUp()
    // "A!" is malformed mappings, so this map cannot be decoded.
    val broken = write("out/broken.js.map", """{"version": 3, "sources": ["a.ts"], "mappings": "A!"}""")
    val editors = FileEditorManager.getInstance(project!!).openFile(broken, true)
    val panel = waitFor("the notification") {
      FileEditorManager.getInstance(project!!).getTopComponents(editors[1]).firstOrNull() as EditorNotificationPanel?
    }
    // The Visualizer tab shows this notification above the editor instead of the inspector.
    assertEquals("Cannot decode sourcemap", panel.text)
  }
}
