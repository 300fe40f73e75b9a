package com.intellij.javascript.debugger.nashorn

import com.intellij.debugger.PositionManager
import com.intellij.debugger.PositionManagerFactory
import com.intellij.debugger.SourcePosition
import com.intellij.debugger.engine.DebugProcessImpl
import com.intellij.debugger.engine.SuspendContextImpl
import com.intellij.debugger.jdi.StackFrameProxyImpl
import com.intellij.debugger.requests.ClassPrepareRequestor
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.xdebugger.frame.XStackFrame
import com.jetbrains.debugger.jdi.JdiValueManager
import com.sun.jdi.AbsentInformationException
import com.sun.jdi.Location
import com.sun.jdi.ReferenceType
import com.sun.jdi.request.ClassPrepareRequest
import org.jetbrains.debugger.DebuggerViewSupport
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.frame.CallFrameView
import java.io.File

// Nashorn compiles each script, and each of its functions, into classes of this package; the JDK's
// own engine and the standalone one name it differently.
private val SCRIPT_CLASS_PACKAGES = listOf("org.openjdk.nashorn.internal.scripts.", "jdk.nashorn.internal.scripts.")

internal class NashornPositionManagerFactory : PositionManagerFactory() {
  override fun createPositionManager(process: DebugProcessImpl): PositionManager = NashornPositionManager(process)

  companion object {
    @JvmField
    val LOG: Logger = Logger.getInstance(NashornPositionManagerFactory::class.java)
  }
}

/**
 * Maps JavaScript files and lines to the JVM classes Nashorn compiled them into and back, and makes
 * the script frames of a paused thread.
 */
internal class NashornPositionManager(private val process: DebugProcessImpl) : PositionManager {
  val valueManager = JdiValueManager(process)
  private val viewSupport = object : DebuggerViewSupport {
    override val vm: Vm? = null
  }
  private var lastSuspendContext: SuspendContextImpl? = null

  private fun isScriptClass(type: ReferenceType) = SCRIPT_CLASS_PACKAGES.any { type.name().startsWith(it + "Script$") }

  // The class's source name is the script's name as given to the engine: a path or a file name.
  private fun sourceName(type: ReferenceType): String? = try { type.sourceName() } catch (e: AbsentInformationException) { null }

  private fun isOfFile(sourceName: String?, position: SourcePosition): Boolean {
    val path = position.file.virtualFile.path
    return sourceName != null && (path == sourceName || path.endsWith("/" + sourceName.replace('\\', '/')))
  }

  override fun getSourcePosition(location: Location): SourcePosition? {
    val type = location.declaringType()
    if (!isScriptClass(type)) {
      return null
    }
    val sourceName = sourceName(type) ?: return null
    val ioFile = File(sourceName).let { if (it.isAbsolute) it else File(process.project.basePath, sourceName) }
    val generatedFile = LocalFileSystem.getInstance().findFileByIoFile(ioFile) ?: return null
    val sourceInfo = process.getUserData(NASHORN_SOURCE_MAP_HANDLER_KEY)?.value?.getSourceInfo(generatedFile, location)
    val psiFile = PsiManager.getInstance(process.project).findFile(sourceInfo?.file ?: generatedFile) ?: return null
    return SourcePosition.createFromLine(psiFile, sourceInfo?.line ?: (location.lineNumber() - 1))
  }

  override fun getAllClasses(position: SourcePosition): List<ReferenceType> {
    return process.virtualMachine.allClasses().filter { isScriptClass(it) && isOfFile(sourceName(it), position) }
  }

  override fun locationsOfLine(type: ReferenceType, position: SourcePosition): List<Location> {
    if (!isScriptClass(type) || !isOfFile(sourceName(type), position)) {
      return emptyList()
    }
    return try { type.locationsOfLine(position.line + 1) } catch (e: AbsentInformationException) { emptyList() }
  }

  override fun createPrepareRequests(requestor: ClassPrepareRequestor, position: SourcePosition): List<ClassPrepareRequest> {
    // Functions are compiled lazily, so the requests stay for the whole session.
    return SCRIPT_CLASS_PACKAGES.map {
      process.createClassPrepareRequest(requestor, it + "Script$*").apply { addSourceNameFilter("*" + position.file.name) }
    }
  }

  /**
   * The frame the user sees for a frame of a paused thread that runs script code (the script debugger's frame in its view), else null.
   */
  override fun createStackFrame(frame: StackFrameProxyImpl, debugProcess: DebugProcessImpl, location: Location): XStackFrame? {
    // values read in an earlier pause are out of date
    val suspendContext = process.debuggerContext.suspendContext
    if (suspendContext !== lastSuspendContext) {
      lastSuspendContext = suspendContext
      valueManager.clearCaches()
    }
    val position = getSourcePosition(location) ?: return null
    return CallFrameView(NashornCallFrame(valueManager, frame, position.line, 0), viewSupport,
                         sourceInfo = SourceInfo(position.file.virtualFile, position.line))
  }
}
