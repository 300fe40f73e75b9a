// Stand-in for the debugger library's MemberFilter: which members the Variables view shows, and under which names.
package org.jetbrains.debugger

interface MemberFilter {
  fun isMemberVisible(variable: Variable): Boolean = true

  val additionalVariables: Collection<Variable>
    get() = emptyList()

  fun hasNameMappings(): Boolean = false

  fun rawNameToSource(variable: Variable): String = variable.name

  fun sourceNameToRaw(name: String): String? = null
}
