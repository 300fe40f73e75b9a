// Stand-in for the IDE platform's read action helpers.
package com.intellij.openapi.application

import com.intellij.openapi.util.Computable

fun <T> runReadAction(runnable: () -> T): T = ApplicationManager.getApplication().runReadAction(Computable { runnable() })
