package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.DebuggerManagerEx
import com.intellij.debugger.engine.DebugProcessImpl
import com.intellij.debugger.engine.DebugProcessListener
import com.intellij.debugger.engine.SuspendContextImpl
import com.intellij.debugger.ui.breakpoints.LineBreakpoint
import com.intellij.openapi.project.Project
import com.intellij.openapi.project.ProjectManager
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointProperties
import com.intellij.xdebugger.breakpoints.XBreakpointType
import org.jetbrains.debugger.Variable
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
  private lateinit var folder: Path
  private lateinit var debuggee: Process
  private lateinit var project: Project
  private lateinit var process: DebugProcessImpl
  private lateinit var paused: SuspendContextImpl

  @BeforeAll
  fun startDebuggee() {
    folder = Files.createTempDirectory("nashorn")
    val script = folder.resolve("test.js")
    Files.writeString(script, SCRIPT)
    // Nashorn's own -classpath option makes it load java.net.URLClassLoader, which the debugger uses.
    val classPath = listOf("org.openjdk.nashorn.tools.Shell", "org.objectweb.asm.Opcodes", "org.objectweb.asm.commons.Remapper",
                           "org.objectweb.asm.tree.ClassNode", "org.objectweb.asm.util.Printer", "org.objectweb.asm.tree.analysis.Analyzer")
      .map { File(Class.forName(it).protectionDomain.codeSource.location.toURI()).path }.distinct().joinToString(File.pathSeparator)
    debuggee = ProcessBuilder(File(System.getProperty("java.home"), "bin/java").path, "-cp", classPath,
                              "-agentlib:jdwp=transport=dt_socket,server=y,suspend=y,address=127.0.0.1:0",
                              "org.openjdk.nashorn.tools.Shell", "-classpath", folder.toString(), "--debug-scopes", script.toString())
      .redirectErrorStream(true).start()
    val port = debuggee.inputStream.bufferedReader().readLine().substringAfterLast(':').trim().toInt()

    project = ProjectManager.getInstance().loadAndOpenProject(folder)
    val file = LocalFileSystem.getInstance().refreshAndFindFileByIoFile(script.toFile())!!
    DebuggerManagerEx.getInstanceEx(project).breakpointManager.addBreakpoint(LineBreakpoint.create(project, breakpoint(file, BREAKPOINT_LINE))!!)

    process = DebugProcessImpl(project)
    val pauses = LinkedBlockingQueue<SuspendContextImpl>()
    process.addDebugProcessListener(DebugProcessListener { pauses.add(it) })
    process.attach("127.0.0.1", port)
    process.resume()
    paused = pauses.poll(60, TimeUnit.SECONDS)!!
  }

  @AfterAll
  fun stopDebuggee() {
    process.stop()
    debuggee.destroyForcibly()
  }

  private fun breakpoint(file: VirtualFile, line: Int) = object : XBreakpoint<XBreakpointProperties<*>> {
    override fun getSourcePosition() = object : XSourcePosition {
      override fun getLine() = line
      override fun getFile() = file
    }
    override fun getType(): XBreakpointType<*, XBreakpointProperties<*>>? = null
  }

  private fun frame() = process.positionManagers.filterIsInstance<NashornPositionManager>().single().createCallFrame(paused.frameProxy)!!

  private fun variables(): Map<String, Variable> =
    frame().variableScopes[0].variablesHost.get().blockingGet(30_000)!!.associateBy { it.name }

  @Test
  fun `a breakpoint on a script line stops there`() {
    assertEquals(BREAKPOINT_LINE + 1, paused.frameProxy.location().lineNumber())
    assertEquals(BREAKPOINT_LINE, frame().line)
  }

  @Test
  fun `the local scope holds the script's variables`() {
    val variables = variables()
    assertEquals(listOf("1", "2", "3"), listOf("a", "b", "sum").map { variables[it]!!.value.valueString })
    assertEquals(ValueType.NUMBER, variables["sum"]!!.value.type)
    assertEquals(ValueType.OBJECT, variables["obj"]!!.value.type)
    assertEquals(ValueType.ARRAY, variables["arr"]!!.value.type)
  }

  @Test
  fun `an object and an array expand`() {
    val variables = variables()
    val properties = (variables["obj"]!!.value as ObjectValue).properties.blockingGet(30_000)!!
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
    // the element that is the same object as obj is the same value
    assertEquals(variables["obj"]!!.value, array[2].value)
  }

  @Test
  fun `an expression evaluates in the paused frame`() {
    val result = frame().evaluateContext.evaluate("sum * 10 + arr.length", null, false).blockingGet(30_000)!!
    assertEquals("33", result.value.valueString)
  }
}
