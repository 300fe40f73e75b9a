package com.intellij.javascript.debugger.console

import com.intellij.openapi.Disposable
import com.intellij.openapi.editor.colors.EditorColorsScheme
import java.awt.Color
import java.awt.Component
import java.awt.FontMetrics
import java.awt.event.KeyAdapter
import javax.swing.JPanel

/**
 * The HTML panel that shows the console page. Scripts are handed to the renderer given by the provider; before the
 * page is ready they are queued.
 */
open class ConsoleHtmlPanel(private val renderer: ConsoleHtmlPanelProvider.Renderer) : Disposable {
  private val pending = ArrayList<() -> Unit>()
  @Volatile
  private var ready = false
  private var onInitBlock: (() -> Unit)? = null

  val component: Component
    get() = renderer.component

  var background: Color
    get() = renderer.component.background
    set(value) {
      renderer.component.background = value
    }

  fun load(url: String) {
    renderer.load(url) {
      onInitBlock?.invoke()
      val queued = synchronized(pending) {
        ready = true
        pending.toList().also { pending.clear() }
      }
      queued.forEach { it() }
    }
  }

  fun onInit(block: () -> Unit) {
    onInitBlock = block
  }

  fun setBridge(bridge: JSBridge) {
    renderer.setBridge(bridge)
  }

  fun executeScript(script: String) {
    renderer.executeScript(script)
  }

  fun callJS(method: String, vararg args: Any?) {
    renderer.executeScript("$method(${args.joinToString(",") { toJson(it) }});")
  }

  fun callJS(method: String, args: Array<out Any?>, callback: (String) -> Unit) {
    renderer.executeScript("$method(${args.joinToString(",") { toJson(it) }});", callback)
  }

  fun runWhenPageReady(block: () -> Unit) {
    synchronized(pending) {
      if (!ready) {
        pending.add(block)
        return
      }
    }
    block()
  }

  fun runRequestsBatch(batch: List<Pair<String, Array<out Any?>>>) {
    for ((method, args) in batch) {
      callJS(method, *args)
    }
  }

  fun addKeyListener(listener: KeyAdapter) {
    renderer.component.addKeyListener(listener)
  }

  fun removeKeyListener(listener: KeyAdapter) {
    renderer.component.removeKeyListener(listener)
  }

  override fun dispose() {
    renderer.close()
  }

  private fun toJson(value: Any?): String = com.google.gson.GsonBuilder().create().toJson(value)
}

/** Serves the console page and the icons of printed entities. */
object ResourcesStaticServer {
  private val views = java.util.concurrent.ConcurrentHashMap<String, WebConsoleHistoryView>()

  /** The console page, from the plug-in's resources. */
  fun getMainUrl(): String = ResourcesStaticServer::class.java.getResource("/webConsole/console.html")?.toExternalForm() ?: "about:blank"

  /** An URL that names the icon of the view's entity; the renderer asks getIcon for it. */
  fun cacheIconId(view: WebConsoleHistoryView, fileName: String): String {
    val viewId = System.identityHashCode(view).toString()
    views[viewId] = view
    return "jsconsole-icon://$viewId/$fileName"
  }

  fun getIcon(url: String): javax.swing.Icon? {
    val rest = url.removePrefix("jsconsole-icon://")
    return views[rest.substringBefore('/')]?.getCachedIcon(rest.substringAfter('/'))
  }

  fun clearConsoleCaches(view: WebConsoleHistoryView) {
    views.values.remove(view)
  }
}

/** CSS for the console page: one rule per output type with the scheme's font, and rules hiding filtered levels. */
fun convertIDEStylesToCss(cssClass: String, scheme: EditorColorsScheme, fontMetrics: FontMetrics, settings: WebConsoleViewSettings): String {
  val font = fontMetrics.font
  val builder = StringBuilder()
  builder.append(".$cssClass { font-family: '${font.family}', monospace; font-size: ${font.size}px; line-height: ${fontMetrics.height}px; }\n")
  for ((level, shown) in listOf("error" to settings.showErrors, "warning" to settings.showWarnings, "info" to settings.showInfo,
                                "log" to settings.showLog, "debug" to settings.showDebug)) {
    if (!shown) builder.append(".$cssClass.level-$level { display: none; }\n")
  }
  if (!settings.showNetwork) builder.append(".$cssClass.source-network { display: none; }\n")
  return builder.toString()
}
