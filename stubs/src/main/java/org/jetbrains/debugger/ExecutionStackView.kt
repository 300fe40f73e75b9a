// Stand-in for the debugger library's ExecutionStackView: a paused VM's frames as one thread.
package org.jetbrains.debugger

import com.intellij.xdebugger.frame.XExecutionStack
import com.intellij.xdebugger.frame.XStackFrame
import org.jetbrains.debugger.frame.CallFrameView

class ExecutionStackView @JvmOverloads constructor(val suspendContext: SuspendContext<CallFrame>,
                                                   private val viewSupport: DebuggerViewSupport,
                                                   private val topFrameScript: Script?,
                                                   private val topFrameSourceInfo: SourceInfo? = null,
                                                   displayName: String = "",
                                                   val isCurrent: Boolean = true) : XExecutionStack(displayName) {
  private val topFrame by lazy {
    suspendContext.topFrame?.let { CallFrameView(it, viewSupport, topFrameScript, topFrameSourceInfo, vm = suspendContext.vm) }
  }

  override fun getTopFrame(): XStackFrame? = topFrame

  override fun computeStackFrames(firstFrameIndex: Int, container: XStackFrameContainer) {
    suspendContext.frames
      .onSuccess { frames ->
        val views = ArrayList<XStackFrame>()
        for ((index, frame) in frames.withIndex()) {
          if (index < firstFrameIndex) continue
          if (index == 0) {
            topFrame?.let { views.add(it) }
            continue
          }
          val script = suspendContext.vm.scriptManager.getScript(frame)
          views.add(CallFrameView(frame, viewSupport, script, vm = suspendContext.vm))
        }
        container.addStackFrames(views, true)
      }
      .onError { container.errorOccurred(it.message ?: it.toString()) }
  }
}
