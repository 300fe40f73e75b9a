// Stand-in for the debugger library's WIP values: protocol remote objects as script values.
package org.jetbrains.wip

import com.github.kklisura.cdt.protocol.types.runtime.RemoteObject
import org.jetbrains.concurrency.Promise
import org.jetbrains.debugger.Variable
import org.jetbrains.debugger.VariableImpl
import org.jetbrains.debugger.VariablesHost
import org.jetbrains.debugger.values.ArrayValue
import org.jetbrains.debugger.values.ObjectValueBase
import org.jetbrains.debugger.values.PrimitiveValue
import org.jetbrains.debugger.values.Value
import org.jetbrains.debugger.values.ValueManager
import org.jetbrains.debugger.values.ValueType

class WipValueManager(private val vm: WipVm) : ValueManager() {
  fun createValue(remote: RemoteObject?): Value {
    if (remote == null) return PrimitiveValue.UNDEFINED
    return createValue(remote.type?.name?.lowercase(), remote.subtype?.name?.lowercase(), remote.description, remote.objectId,
                       remote.value ?: remote.unserializableValue, remote.className)
  }

  fun createValue(type: String?, subtype: String?, description: String?, objectId: String?, value: Any?, className: String?): Value {
    return when (type) {
      null, "undefined" -> PrimitiveValue.UNDEFINED
      "string" -> PrimitiveValue(ValueType.STRING, value?.toString() ?: "")
      "number" -> PrimitiveValue(ValueType.NUMBER, description ?: formatNumber(value))
      "boolean" -> PrimitiveValue(ValueType.BOOLEAN, value.toString())
      "symbol" -> PrimitiveValue(ValueType.SYMBOL, description ?: "Symbol()")
      "bigint" -> PrimitiveValue(ValueType.BIGINT, description ?: value.toString())
      else -> when {
        subtype == "null" || objectId == null -> PrimitiveValue.NULL
        subtype == "array" -> WipArrayValue(this, objectId, description, className)
        else -> WipObjectValue(this, if (type == "function") ValueType.FUNCTION else if (subtype == "node") ValueType.NODE else ValueType.OBJECT,
                               objectId, description, className)
      }
    }
  }

  private fun formatNumber(value: Any?): String {
    if (value is Double && value == Math.floor(value) && !value.isInfinite()) return value.toLong().toString()
    return value.toString()
  }

  /** The object's own properties (no accessors' values, no internal ones). */
  fun loadProperties(objectId: String): List<Variable> {
    val properties = vm.devTools.runtime.getProperties(objectId, true, false, false)
    return properties.result.orEmpty().filter { it.value != null || it.get == null }.map { VariableImpl(it.name, createValue(it.value)) }
  }
}

open class WipObjectValue(private val manager: WipValueManager, type: ValueType, val objectId: String, internal val description: String?,
                          private val className: String?) : ObjectValueBase<WipValueManager>(type) {
  override val childrenManager = object : VariablesHost<WipValueManager>(manager) {
    override fun load(): Promise<List<Variable>> = command {
      updateCacheStamp()
      manager.loadProperties(objectId)
    }
  }

  override fun getValueString(): String? = description

  override fun getClassName(): String? = className
}

class WipArrayValue(manager: WipValueManager, objectId: String, description: String?, className: String?)
  : WipObjectValue(manager, ValueType.ARRAY, objectId, description, className), ArrayValue {
  override fun getLength(): Int = description?.substringAfter('(', "")?.substringBefore(')')?.toIntOrNull() ?: 0
}
