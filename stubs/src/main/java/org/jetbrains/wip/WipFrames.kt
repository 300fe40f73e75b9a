// Stand-in for the debugger library's WIP pause model: suspend context, call frames, scopes and evaluation.
package org.jetbrains.wip

import com.github.kklisura.cdt.protocol.types.debugger.ScopeType
import com.github.kklisura.cdt.protocol.types.runtime.CallArgument
import com.github.kklisura.cdt.protocol.types.runtime.RemoteObject
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.Breakpoint
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DeclarativeScope
import org.jetbrains.debugger.EvaluateContextBase
import org.jetbrains.debugger.EvaluateResult
import org.jetbrains.debugger.ExceptionData
import org.jetbrains.debugger.Scope
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariablesHost
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.values.Value
import org.jetbrains.concurrency.Promises
import com.github.kklisura.cdt.protocol.types.debugger.CallFrame as CdpCallFrame

class WipSuspendContext(override val vm: WipVm, event: WipEvents.Paused) : SuspendContext<WipCallFrame> {
  val reason: String? = event.reason

  private val callFrames: List<WipCallFrame> = event.callFrames.orEmpty().mapIndexed { index, frame ->
    WipCallFrame(vm, frame, event.callFrames.size - index)
  }

  override val topFrame: WipCallFrame? = callFrames.firstOrNull()

  override val script: Script? = topFrame?.let { vm.scriptManager.findScriptById(it.scriptId) }

  override val frames: Promise<Array<CallFrame>> = Promises.resolvedPromise(callFrames.toTypedArray<CallFrame>())

  private val hitIds = event.hitBreakpoints.orEmpty()

  override val breakpointsHit: List<Breakpoint> = hitIds.mapNotNull { vm.breakpointManager.findById(it) }

  override val hasUnresolvedBreakpointsHit: Boolean = breakpointsHit.size < hitIds.size

  override val exceptionData: ExceptionData? = if (reason == "exception" || reason == "promiseRejection") {
    val data = event.data.orEmpty()
    val value = vm.valueManager.createValue(data["type"] as? String, data["subtype"] as? String, data["description"] as? String,
                                            data["objectId"] as? String, data["value"], data["className"] as? String)
    object : ExceptionData {
      override val exceptionValue: Value = value
      override val isUncaught: Boolean = data["uncaught"] == true
      override val exceptionMessage: String? = (data["description"] as? String)?.lineSequence()?.firstOrNull()
    }
  }
  else null

  override val valueManager = vm.valueManager
}

class WipCallFrame(private val vm: WipVm, private val frame: CdpCallFrame, depthFromBottom: Int) : CallFrame {
  val callFrameId: String = frame.callFrameId

  val scriptId: String = frame.location.scriptId

  override val line: Int = frame.location.lineNumber

  override val column: Int = frame.location.columnNumber ?: 0

  override val functionName: String? = frame.functionName

  override val equalityObject: Any = "${frame.functionLocation?.scriptId ?: scriptId}:${frame.functionLocation?.lineNumber}:" +
                                     "${frame.functionLocation?.columnNumber}#$depthFromBottom"

  override val evaluateContext = WipEvaluateContext(vm, callFrameId)

  override val variableScopes: List<Scope> by lazy {
    frame.scopeChain.map { WipScope(vm, it.type, it.`object`, it.name) }
  }

  override val returnValue: Variable? = frame.returnValue?.let { org.jetbrains.debugger.VariableImpl("Return value", vm.valueManager.createValue(it)) }

  override fun toString(): String = "$functionName at $scriptId:$line:$column"
}

class WipScope(private val vm: WipVm, cdpType: ScopeType, private val scopeObject: RemoteObject, name: String?)
  : DeclarativeScope<WipValueManager>(scopeType(cdpType), name) {
  override val childrenManager = object : VariablesHost<WipValueManager>(vm.valueManager) {
    override fun load(): Promise<List<Variable>> = command {
      updateCacheStamp()
      vm.valueManager.loadProperties(scopeObject.objectId)
    }
  }

  private companion object {
    fun scopeType(type: ScopeType): Scope.Type = when (type) {
      ScopeType.GLOBAL -> Scope.Type.GLOBAL
      ScopeType.LOCAL -> Scope.Type.LOCAL
      ScopeType.WITH -> Scope.Type.WITH
      ScopeType.CLOSURE -> Scope.Type.CLOSURE
      ScopeType.CATCH -> Scope.Type.CATCH
      ScopeType.BLOCK -> Scope.Type.BLOCK
      ScopeType.SCRIPT, ScopeType.MODULE -> Scope.Type.SCRIPT
      else -> Scope.Type.UNKNOWN
    }
  }
}

/** Evaluates in a paused frame, or globally when there is no frame id. */
class WipEvaluateContext(private val vm: WipVm, private val callFrameId: String?) : EvaluateContextBase<WipValueManager>(vm.valueManager) {
  override fun evaluate(expression: String, additionalContext: Map<String, Any>?, enableBreak: Boolean): Promise<EvaluateResult> = command {
    val values = additionalContext.orEmpty().filterValues { it is WipObjectValue }
    if (values.isNotEmpty()) {
      // Named values are passed as the arguments of a function that evaluates the expression.
      val target = values.values.first() as WipObjectValue
      val arguments = values.values.map { CallArgument().apply { objectId = (it as WipObjectValue).objectId } }
      val function = "function(${values.keys.joinToString(",")}) { return eval(${quote(expression)}); }"
      val result = vm.devTools.runtime.callFunctionOn(function, target.objectId, arguments, true, false, false, false, false, null, null)
      return@command EvaluateResult(vm.valueManager.createValue(result.result), result.exceptionDetails != null)
    }
    if (callFrameId == null) {
      val result = vm.devTools.runtime.evaluate(expression, null, true, true, null, false, false, false, false, false, null, null, null, null, null)
      EvaluateResult(vm.valueManager.createValue(result.result), result.exceptionDetails != null)
    }
    else {
      val result = vm.devTools.debugger.evaluateOnCallFrame(callFrameId, expression, null, true, true, false, false, false, null)
      EvaluateResult(vm.valueManager.createValue(result.result), result.exceptionDetails != null)
    }
  }

  private fun quote(text: String): String = "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n") + "\""
}
