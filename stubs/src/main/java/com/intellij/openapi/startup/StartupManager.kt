// Stand-in for the IDE platform's StartupManager: runs the descriptors' startup activities when a project opens.
package com.intellij.openapi.startup

import com.intellij.ide.plugins.PluginRegistry
import com.intellij.openapi.project.Project
import kotlinx.coroutines.runBlocking

class StartupManager private constructor(private val project: Project) {
  private val postStartupActivities = mutableListOf<Runnable>()
  private var started = false

  fun runWhenProjectIsInitialized(action: Runnable) = runAfterOpened(action)

  @Synchronized
  fun runAfterOpened(action: Runnable) {
    if (started) action.run() else postStartupActivities.add(action)
  }

  fun registerPostStartupActivity(action: Runnable) = runAfterOpened(action)

  fun runStartupActivities() {
    val registry = PluginRegistry.getInstance()
    // Every activity, background and suspending ones too, runs here one after another on the
    // calling thread; the platform runs these off the opening thread.
    for (point in listOf("com.intellij.startupActivity", "com.intellij.postStartupActivity", "com.intellij.backgroundPostStartupActivity")) {
      for (decl in registry.getExtensions(point)) {
        when (val activity = registry.getInstance(decl)) {
          is StartupActivity -> activity.runActivity(project)
          is ProjectActivity -> runBlocking { activity.execute(project) }
        }
      }
    }
    val pending = synchronized(this) {
      started = true
      postStartupActivities.toList().also { postStartupActivities.clear() }
    }
    pending.forEach(Runnable::run)
  }

  companion object {
    private val KEY = com.intellij.openapi.util.Key.create<StartupManager>("StartupManager")

    @JvmStatic
    @Synchronized
    fun getInstance(project: Project): StartupManager {
      return project.getUserData(KEY) ?: StartupManager(project).also { project.putUserData(KEY, it) }
    }
  }
}
