// Stand-in for the JavaScript plug-in's TypeScriptConfigService: the tsconfig.json files of a project (none known here).
package com.intellij.lang.typescript.tsconfig

import com.intellij.openapi.project.Project

interface TypeScriptConfig {
  val isSourceMap: Boolean
  val isInlineSourceMap: Boolean
  val outDirectory: String?
}

interface TypeScriptConfigService {
  fun getConfigs(): List<TypeScriptConfig>

  object Provider {
    fun get(project: Project): TypeScriptConfigService? = null
  }
}
