// Stand-in for the debugger library's value descriptions.
package org.jetbrains.debugger

import org.jetbrains.debugger.values.ObjectValue

/** The object's description, else its class name, else "Object". */
fun getObjectValueDescription(value: ObjectValue): String = value.getValueString() ?: value.getClassName() ?: "Object"
