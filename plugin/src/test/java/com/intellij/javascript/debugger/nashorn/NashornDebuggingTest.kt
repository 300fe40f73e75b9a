/*
 * Runs a script in a separate JVM on Nashorn under JDWP and attaches the IDE's Java debug process
 * to it. It then checks what a JavaScript line breakpoint gives: the pause line, frames,
 * variables, object and array expansion, evaluation and source-map positions. Debuggee does the
 * whole setup in its constructor, in order: start the JVM, read the JDWP port, set the language
 * level, add the breakpoint, attach, resume, and block until the first pause. The test class
 * shares one Debuggee, paused at the same line, across its tests. Tests that need another script
 * or other options start their own Debuggee and stop it in finally.
 */
package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.engine.DebugProcessImpl
import com.intellij.debugger.engine.DebugProcessListener
import com.intellij.debugger.engine.SuspendContextImpl
import com.intellij.javascript.debugger.breakpoints.JavaScriptBreakpointType
import com.intellij.lang.javascript.dialects.JSLanguageLevel
import com.intellij.lang.javascript.settings.JSRootConfiguration
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.frame.CallFrameView
import org.jetbrains.debugger.values.ArrayValue
import org.jetbrains.debugger.values.ObjectValue
import org.jetbrains.debugger.values.ValueType
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * A JVM started with JDWP that runs a script on Nashorn, debugged through the plug-in's Nashorn
 * classes as the stand-in Java debugger finds them in the descriptor.
 */
private class Debuggee(val folder: Path, script: Path, breakpointFile: Path, breakpointLine: Int, languageLevel: JSLanguageLevel,
                       nashornOptions: List<String> = listOf("--debug-scopes")) {
  val jvm: Process
  val project: Project = ProjectManager.getInstance().loadAndOpenProject(folder)
  val process = DebugProcessImpl(project)
  /**
   * Suspend context of the first pause; every frame and variable query below reads from it, so
   * nothing may resume the shared debuggee.
   */
  val paused: SuspendContextImpl

  init {
    // Nashorn's own -classpath option makes it load java.net.URLClassLoader, which the debugger uses.
    val classPath = listOf("org.openjdk.nashorn.tools.Shell", "org.objectweb.asm.Opcodes", "org.objectweb.asm.commons.Remapper",
                           "org.objectweb.asm.tree.ClassNode", "org.objectweb.asm.util.Printer", "org.objectweb.asm.tree.analysis.Analyzer")
      .map { File(Class.forName(it).protectionDomain.codeSource.location.toURI()).path }.distinct().joinToString(File.pathSeparator)
    // With suspend=y the script cannot run before the debugger has attached and resumed it, and
    // port 0 lets the agent pick a free port.
    jvm = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-cp", classPath,
                         "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=127.0.0.1:0",
                         "org.openjdk.nashorn.tools.Shell", "-classpath", folder.toString(), *nashornOptions.toTypedArray(), script.toString())
      .redirectErrorStream(true).start()
    // Reads the merged output until the agent's listening line and takes the number after its last
    // colon; if the JVM exits before printing it, first throws and setup fails.
    val port = jvm.inputStream.bufferedReader().lineSequence().first { it.startsWith("Listening for transport") }.substringAfterLast(':').trim().toInt()

    JSRootConfiguration.getInstance(project).storeLanguageLevel(languageLevel)
    val type = XBreakpointType.EXTENSION_POINT_NAME.findExtension(JavaScriptBreakpointType::class.java)!!
    val file = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(breakpointFile.toFile())!!
    // The line passed here is 0-based, the numbering XDebugger line breakpoints use, unlike the
    // 1-based JDI locations checked in the tests.
    XDebuggerManager.getInstance(project).breakpointManager.addLineBreakpoint(type, file.url, breakpointLine, null)

    val pauses = LinkedBlockingQueue<SuspendContextImpl>()
    // The listener runs on the debugger's thread, so the queue hands each pause over to the thread
    // blocked in poll below.
    process.addDebugProcessListener(DebugProcessListener { pauses.add(it) })
    process.attach("127.0.0.1", port)
    // Releases the VM that suspend=y held at start, so the script runs up to the breakpoint.
    process.resume()
    // poll returns null after 60 seconds without a pause, and the !! turns that into a setup
    // failure instead of a hang.
    paused = pauses.poll(60, TimeUnit.SECONDS)!!
  }

  /**
   * single() fails when no Nashorn position manager, or more than one, is registered with the
   * process.
   */
  val positionManager: NashornPositionManager
    get() = process.positionManagers.filterIsInstance<NashornPositionManager>().single()

  // the frames the user sees, as the Java debugger makes them
  fun frames(): List<XStackFrame> = LinkedBlockingQueue<List<XStackFrame>>().also { frames ->
    paused.activeExecutionStack!!.computeStackFrames(0, object : XExecutionStack.XStackFrameContainer {
      // Only the first batch of frames is taken from the queue; an error is ignored and so shows
      // up as a timeout on the poll below.
      override fun addStackFrames(stackFrames: List<XStackFrame>, last: Boolean) { frames.add(stackFrames) }
      override fun errorOccurred(errorMessage: String) {}
    })
  }.poll(30, TimeUnit.SECONDS)!!

  /**
   * Top frame, expected to be a JavaScript call frame; any other frame fails here with a
   * ClassCastException.
   */
  fun frame() = (frames()[0] as CallFrameView).callFrame as NashornCallFrame

  fun stop() {
    process.stop()
    // The debug session is stopped first, then the JVM is killed in case it is still held at the
    // breakpoint.
    jvm.destroyForcibly()
  }
}

private val SCRIPT = """
function add(a, b) {
  var sum = a + b;
  var obj = {x: 1, name: "n", inner: {y: 2}};
  var arr = [10, "s", obj];
  return sum;
}
print(add(1, 2));
""".trimStart()

private const val BREAKPOINT_LINE = 4 // 0-based: "return sum;"

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class NashornDebuggingTest {
  private lateinit var debuggee: Debuggee

  @BeforeAll
  fun start() {
    val folder = Files.createTempDirectory("nashorn")
    val script = Files.writeString(folder.resolve("test.js"), SCRIPT)
    // The script is both the file that runs and the file that holds the breakpoint.
    debuggee = Debuggee(folder, script, script, BREAKPOINT_LINE, JSLanguageLevel.DEFAULT)
  }

  @AfterAll
  fun stop() {
    debuggee.stop()
  }

  private fun frame() = debuggee.frame()

  /**
   * Scope 0 is taken as the local scope; the load is asynchronous, so blockingGet waits up to 30
   * seconds.
   */
  private fun variables(): Map<String, Variable> =
    frame().variableScopes[0].variablesHost.get().blockingGet(30_000)!!.associateBy { it.name }

  @Test
  fun `a JavaScript breakpoint on a script line stops there`() {
    assertEquals(BREAKPOINT_LINE + 1, debuggee.paused.frameProxy.location().lineNumber())
    // The top frame is at the return, and its caller is the print line, 6.
    assertEquals(listOf(BREAKPOINT_LINE, 6), debuggee.frames().map { it.sourcePosition.line })
  }

  @Test
  fun `the local scope holds the script's variables with their values`() {
    val variables = variables()
    // add(1, 2) gives a = 1, b = 2 and sum = 3.
    assertEquals(listOf("1", "2", "3"), listOf("a", "b", "sum").map { variables[it]!!.value.valueString })
    assertEquals(listOf(ValueType.NUMBER, ValueType.OBJECT, ValueType.ARRAY), listOf("sum", "obj", "arr").map { variables[it]!!.value.type })
  }

  @Test
  fun `an object and an array expand`() {
    val variables = variables()
    val properties = (variables["obj"]!!.value as ObjectValue).properties.blockingGet(30_000)!!
    // Properties come back in the order the object literal declares them.
    assertEquals(listOf("x", "name", "inner"), properties.map { it.name })
    assertEquals(listOf("1", "n"), properties.take(2).map { it.value.valueString })

    val elements = LinkedBlockingQueue<List<Variable>>()
    (variables["arr"]!!.value as ArrayValue).getVariables(0, 3, 100, object : ArrayValue.IndexedVariablesConsumer() {
      override fun consumeVariables(variables: List<Variable>) {
        elements.add(variables)
      }
    })
    val array = elements.poll(30, TimeUnit.SECONDS)!!
    assertEquals(listOf("0", "1", "2"), array.map { it.name })
    assertEquals(listOf("10", "s"), array.take(2).map { it.value.valueString })
    // the element that is obj is shown by the same value
    assertEquals(variables["obj"]!!.value, array[2].value)
  }

  @Test
  fun `an expression evaluates in the paused frame`() {
    val result = frame().evaluateContext.evaluate("sum * 10 + arr.length", null, false).blockingGet(30_000)!!
    // sum * 10 + arr.length = 3 * 10 + 3 = 33.
    assertEquals("33", result.value.valueString)
  }

  @Test
  fun `without debug scopes the frame's own slots are listed from their JVM values`() {
    val folder = Files.createTempDirectory("nashorn-slots")
    val script = Files.writeString(folder.resolve("slots.js"), "function f(a) {\n  var sum = a + 2, box = a > 0 ? 1.5 : 'n', flag = a > 0 || 'n';\n  var text = 'x' + sum + a;\n  return text + box + flag;\n}\nprint(f(1));\n")
    // An empty option list runs Nashorn without --debug-scopes.
    val slots = Debuggee(folder, script, script, 3, JSLanguageLevel.DEFAULT, emptyList())
    try {
      val frame = slots.frame()
      val variables = frame.variableScopes[0].variablesHost.get().blockingGet(30_000)!!.associateBy { it.name }
      assertEquals(listOf("1", "3", "x31", "1.5", "true"), listOf("a", "sum", "text", "box", "flag").map { variables[it]!!.value.valueString })
      assertEquals(ValueType.STRING, variables["text"]!!.value.type)
      // the program ends before the session stops
      slots.process.resume()
      slots.jvm.waitFor()
    }
    finally {
      slots.stop()
    }
  }

  @Test
  fun `a breakpoint in a source-mapped file stops in the generated script and maps back`() {
    val folder = Files.createTempDirectory("nashorn-map")
    val source = Files.writeString(Files.createDirectories(folder.resolve("src")).resolve("app.js"),
                                   "// the source, two lines longer\n//\nvar a = 1;\nvar b = a + 1;\nprint(b);\n")
    val out = Files.createDirectories(folder.resolve("out"))
    val script = Files.writeString(out.resolve("app.js"), "var a = 1;\nvar b = a + 1;\nprint(b);\n//# sourceMappingURL=app.js.map\n")
    Files.writeString(out.resolve("app.js.map"), """{"version":3,"file":"app.js","sources":["../src/app.js"],"names":[],"mappings":"AAEA;AACA;AACA"}""")
    val mapped = Debuggee(folder, script, source, 3, JSLanguageLevel.NASHORN)
    try {
      val location = mapped.paused.frameProxy.location()
      assertEquals(2, location.lineNumber())
      val position = mapped.positionManager.getSourcePosition(location)!!
      assertEquals(source.toString() to 3, position.file.virtualFile.path to position.line)
    }
    finally {
      mapped.stop()
    }
  }
}
