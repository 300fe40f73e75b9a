package com.intellij.javascript.debugger.console

import com.intellij.execution.filters.HyperlinkInfo
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.navigation.ItemPresentation
import com.intellij.ui.SimpleColoredText
import com.intellij.xdebugger.impl.ui.tree.nodes.XDebuggerTreeNode
import org.jetbrains.concurrency.Promise
import javax.swing.Icon

/** One item printed to the web console; jsProps is what the console page receives. */
open class PrintableEntity(text: String, private val contentType: ConsoleViewContentType, kind: String) {
  val jsProps: MutableMap<String, Any?> = linkedMapOf("kind" to kind, "text" to text, "type" to contentType.name)

  fun getContentType(): ConsoleViewContentType = contentType
}

class Text @JvmOverloads constructor(text: String, type: ConsoleViewContentType, val coloredText: SimpleColoredText? = null, style: String? = null)
  : PrintableEntity(text, type, "text") {
  init {
    if (style != null) jsProps["style"] = style
  }
}

enum class LinkType {
  BROWSER, SOURCE, MESSAGE
}

class HyperLink @JvmOverloads constructor(text: String, type: ConsoleViewContentType, val hyperlink: HyperlinkInfo?, linkType: LinkType,
                                          val coloredText: SimpleColoredText? = null) : PrintableEntity(text, type, "link") {
  init {
    jsProps["linkType"] = linkType.name
  }
}

/** An entity with an icon, served to the page by id. */
open class Node(text: String, type: ConsoleViewContentType, kind: String, open val icon: Icon? = null) : PrintableEntity(text, type, kind) {
  fun hasIcon(): Boolean = icon != null
}

/** One node of an object tree shown in the console. */
class Variable(text: String, type: ConsoleViewContentType, val variable: XDebuggerTreeNode, coloredText: SimpleColoredText)
  : Node(text, type, "variable") {
  init {
    jsProps["hasChildren"] = !variable.isLeaf || variable is com.intellij.xdebugger.impl.ui.tree.nodes.XValueNodeImpl && variable.hasChildren()
  }
}

/** A placeholder shown until the promise gives the entity that replaces it (null keeps the placeholder). */
class DeferredEntity(promise: Promise<*>, private val placeholder: PrintableEntity) : PrintableEntity("", placeholder.getContentType(), "deferred") {
  @Suppress("UNCHECKED_CAST")
  val promise: Promise<PrintableEntity> = promise.then { (it as? PrintableEntity) ?: placeholder } as Promise<PrintableEntity>

  /** The entity to print now, and whether it still waits for the promise. */
  fun get(): Pair<PrintableEntity, Boolean> {
    if (promise.isSucceeded) {
      return Pair(promise.blockingGet(0)!!, false)
    }
    return Pair(placeholder, true)
  }
}

/** A DOM element shown through the presentation provider, with its children. */
class DOMNode private constructor(val node: ItemPresentation, val provider: WebConsoleView.DOMPresentationProvider, type: ConsoleViewContentType)
  : Node(node.presentableText ?: "", type, "dom") {
  val children: List<PrintableEntity>
    get() = provider.getChildren(node).map { createDOMNode(it, provider, getContentType()) }

  init {
    jsProps["hasChildren"] = provider.hasChildren(node)
  }

  companion object {
    @JvmStatic
    fun createDOMNode(presentation: ItemPresentation, provider: WebConsoleView.DOMPresentationProvider, type: ConsoleViewContentType): DOMNode =
      DOMNode(presentation, provider, type)
  }
}

/** Callbacks from the console page. */
interface JSBridge {
  fun navigate(id: Int)
  fun expand(id: Int, callbackId: Int)
  fun highlight(id: Int)
  fun hideHighlight(id: Int)
  fun collapse(id: Int)
  fun messageNodeCallback(id: Int)
  fun updateStickToEnd(stickToEnd: Boolean)
  fun nodeLinkClick(id: Int)
  fun log(text: String?)
}

/** What prints VM console messages: the web console or the editor console. */
interface WebConsole {
  fun increaseLastMessageRepeatCount()

  fun getMessageBuilder(vm: org.jetbrains.debugger.Vm): ConsoleMessageBuilder
}

/** The console's filters by message level. */
class WebConsoleViewSettings {
  var showErrors = true
  var showWarnings = true
  var showInfo = true
  var showLog = true
  var showDebug = false
  var showNetwork = true

  /** True when some level other than debug (hidden by default) is hidden, or debug is shown. */
  fun areFiltersApplied(): Boolean = !showErrors || !showWarnings || !showInfo || !showLog || showDebug || !showNetwork
}

/** Splits text into plain runs and http(s) links. */
object UrlsAndAnsiParser {
  private val URL = Regex("https?://[^\\s\"'<>]+")

  fun parseAndPrint(text: String, type: ConsoleViewContentType,
                    onText: (String, ConsoleViewContentType, SimpleColoredText?) -> Unit,
                    onLink: (String, HyperlinkInfo, SimpleColoredText?) -> Unit) {
    var start = 0
    for (match in URL.findAll(text)) {
      if (match.range.first > start) onText(text.substring(start, match.range.first), type, null)
      val url = match.value
      onLink(url, HyperlinkInfo { if (java.awt.Desktop.isDesktopSupported()) java.awt.Desktop.getDesktop().browse(java.net.URI(url)) }, null)
      start = match.range.last + 1
    }
    if (start < text.length || text.isEmpty()) onText(text.substring(start), type, null)
  }
}
