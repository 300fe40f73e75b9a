// Stand-in for the IDE platform's container extension functions.
@file:JvmName("ContainerUtilKt")
package com.intellij.util.containers

/** The first non-null result of the function over the array, or null. */
inline fun <T, R> Array<out T>.computeIfAny(function: (T) -> R?): R? {
  for (item in this) {
    val result = function(item)
    if (result != null) return result
  }
  return null
}

inline fun <T, R> List<T>.computeIfAny(function: (T) -> R?): R? {
  for (item in this) {
    val result = function(item)
    if (result != null) return result
  }
  return null
}
