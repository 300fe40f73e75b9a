/*
 * Renders debugger console output in an HTML panel: each printable entity becomes a property map
 * that is passed to a JavaScript function on the page, and the page calls back through the nested
 * bridge with integer ids to expand, collapse, navigate or highlight entries. Node and HyperLink
 * entities are stored in systemMessageCache, and their list index is the id sent to the page, so
 * the cache and the page must be cleared together. Most calls wait for the page through the
 * panel's runWhenPageReady. Inside runInBatch, callJS queues calls and sends them together at the
 * end. Color-scheme and look-and-feel listeners regenerate the injected CSS.
 */
package com.intellij.javascript.debugger.console

import com.google.gson.GsonBuilder
import com.intellij.execution.impl.ConsoleViewUtil
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.ide.ui.LafManagerListener
import com.intellij.ide.ui.UISettings
import com.intellij.ide.ui.UISettingsUtils
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.runReadAction
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.editor.colors.EditorColorsListener
import com.intellij.openapi.editor.colors.EditorColorsManager
import com.intellij.openapi.editor.colors.EditorFontType
import com.intellij.openapi.editor.colors.impl.DelegateColorScheme
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.registry.Registry
import com.intellij.ui.AppUIUtil
import com.intellij.ui.DeferredIcon
import com.intellij.util.ui.UIUtil
import com.intellij.xdebugger.impl.ui.tree.nodes.MessageTreeNode
import com.intellij.xdebugger.impl.ui.tree.nodes.XDebuggerTreeNode
import com.intellij.xdebugger.impl.ui.tree.nodes.XValueContainerNode
import org.jetbrains.concurrency.AsyncPromise
import java.awt.Component
import java.awt.Font
import java.awt.event.KeyAdapter
import java.awt.event.MouseEvent
import javax.swing.Icon
import javax.swing.event.TreeModelEvent
import javax.swing.event.TreeModelListener

class WebConsoleHistoryView(val project: Project, val settings: WebConsoleViewSettings,
                            private val htmlPanel: ConsoleHtmlPanel) : Disposable {

  /**
   * The index of each entry is the id the page uses to refer to it, and every bridge method looks
   * entries up by that index; only Node and HyperLink entities are added here.
   */
  internal val systemMessageCache = ArrayList<PrintableEntity>()
  private val jsBridge = JSBridgeImpl(this)
  /**
   * Number of registered ConsoleViewContentType values when the stylesheet was last built; if more
   * types are registered later, updateStyles rebuilds the stylesheet even when not forced.
   */
  private var stylesRegistered = 0
  private var lastId = 0
  private val colorScheme: DelegateColorScheme
  /**
   * Also written by the bridge's updateStickToEnd, so it reflects scrolling done on the page.
   */
  private var stickToEnd = true
  /**
   * True only while the function passed to runInBatch runs; during that time callJS appends to
   * batch instead of calling the panel.
   */
  @Volatile private var batchRequests = false
  private val batch = mutableListOf<Pair<String, Array<out Any?>>>()

  internal var domPresentationProvider: WebConsoleView.DOMPresentationProvider? = null
  /**
   * Icon cache, cleared on dispose.
   * Icon URLs are passed to the JS side with the messages;
   * the icon itself is then looked up by name with [getCachedIcon].
   */
  private val iconCache = mutableMapOf<String, () -> Icon>()

  fun getComponent(): Component {
    return htmlPanel.component
  }

  /**
   * The settings are passed into convertIDEStylesToCss, so the new filter choices take effect
   * through the forced stylesheet rebuild.
   */
  fun updateFromFilterSettingsUI(filterForm: WebConsoleFilterForm) {
    settings.showErrors = filterForm.isShowErrors
    settings.showWarnings = filterForm.isShowWarnings
    settings.showInfo = filterForm.isShowInfo
    settings.showLog = filterForm.isShowLog
    settings.showDebug = filterForm.isShowDebug
    settings.showNetwork = filterForm.isShowNetwork

    runWhenPageReady {
      updateStyles(true)
    }
  }

  /**
   * Every category is shown again except debug messages.
   */
  fun resetAllFilters() {
    settings.showErrors = true
    settings.showWarnings = true
    settings.showInfo = true
    settings.showLog = true
    settings.showDebug = false
    settings.showNetwork = true

    runWhenPageReady {
      updateStyles(true)
    }
  }

  init {
    // Registers the panel as a child of this view, so disposing the view also disposes the panel.
    Disposer.register(this, htmlPanel)

    htmlPanel.load(ResourcesStaticServer.getMainUrl())
    // The delegating scheme keeps the same object for the view's whole life; on scheme changes
    // only its delegate is replaced.
    colorScheme = ConsoleViewUtil.updateConsoleColorScheme(EditorColorsManager.getInstance().globalScheme)
    if (UISettings.getInstance().presentationMode) {
      colorScheme.editorFontSize = UISettingsUtils.getInstance().presentationModeFontSize.toInt()
    }
    htmlPanel.background = colorScheme.defaultBackground
    // attachStyles must run before updateStyles, because updateStyles writes into the
    // window._styles element that attachStyles creates.
    htmlPanel.onInit {
      htmlPanel.setBridge(jsBridge)
      attachStyles()
      updateStyles()
      callJS("setMaxRenderedCount", Registry.get("js.debugger.webconsole.maxRenderedCount").asInteger())
      log.info("WebConsole page initialization complete")
    }

    // The connection's lifetime is tied to the panel, and the application-level connection below
    // is parented to it, so both subscriptions end when the panel is disposed.
    val connection = project.messageBus.connect(htmlPanel)
    connection.subscribe(EditorColorsManager.TOPIC,
                         EditorColorsListener { scheme ->
                           runWhenPageReady {
                             if (scheme != null) {
                               colorScheme.setDelegate(scheme)
                               htmlPanel.background = colorScheme.defaultBackground
                             }
                             updateStyles(true)
                           }
                         })
    ApplicationManager.getApplication().messageBus.connect(connection).subscribe(LafManagerListener.TOPIC, LafManagerListener { runWhenPageReady { updateLafStyles() } })
  }

  /**
   * Adds a link element for the look-and-feel stylesheet and an empty style element to the page
   * head, and keeps both on window so updateLafStyles and updateStyles can change them later.
   */
  private fun attachStyles() {
    val lafCss = if (UIUtil.isUnderDarcula()) "darcula.css" else "light.css"
    htmlPanel.executeScript("""window._lafStyle = document.createElement("link");
window._lafStyle.rel = 'stylesheet';
window._lafStyle.type = 'text/css';
window._lafStyle.href = '$lafCss';
document.getElementsByTagName('head')[0].appendChild(window._lafStyle)""")
    htmlPanel.executeScript("""window._styles = document.createElement('style');
window._styles.type = 'text/css';
document.getElementsByTagName('head')[0].appendChild(window._styles);""")
  }

  private fun updateStyles(forceUpdate: Boolean = false) {
    val size = ConsoleViewContentType.getRegisteredTypes().size
    if (this.stylesRegistered != size || forceUpdate) {
      val fontMetrics = getComponent().getFontMetrics(consoleFont)
      val styleSheetContent = convertIDEStylesToCss("message-wrapper", colorScheme, fontMetrics, settings)
      // The stylesheet is inserted into a JavaScript template literal, so its text becomes the
      // element's content as is.
      htmlPanel.executeScript("window._styles.innerHTML = `$styleSheetContent`;")
      htmlPanel.executeScript("updateIcons();")
      stylesRegistered = size
    }
  }

  private val consoleFont: Font
    get() {
      val schemeFont = colorScheme.getFont(EditorFontType.CONSOLE_PLAIN)
      // Divides the scheme's console font size by the default font scale and rounds the result;
      // for example, size 15 at scale 1.25 gives 12.
      return Font(schemeFont.fontName, schemeFont.style, Math.round(colorScheme.consoleFontSize / UISettings.defFontScale))
    }

  private fun updateLafStyles() {
    val lafCss = if (UIUtil.isUnderDarcula()) "darcula.css" else "light.css"
    htmlPanel.executeScript("window._lafStyle.href = '$lafCss';")
  }

  fun isStickToEnd(): Boolean = stickToEnd

  fun setStickToEnd(state: Boolean) {
    stickToEnd = state
    runWhenPageReady {
      callJS("setStickToEnd", state)
    }
  }

  /**
   * The page clear is deferred, but the cache and lastId reset at once, so new ids start again
   * from 0, matching the emptied page.
   */
  fun clear() {
    runWhenPageReady {
      callJS("clear")
    }

    systemMessageCache.clear()
    lastId = 0
  }

  fun flush(printables: List<PrintableEntity>) {
    // All entities are prepared first and printed afterwards; preparing caches them, so ids are
    // assigned in list order.
    printables.map {
      prepareJSProps(it)
    }.forEach {
      callJS("print", it)
    }
  }

  private fun prepareJSProps(printable: PrintableEntity): MutableMap<String, Any?> {
    // For a deferred entity, get() returns the entity to show now and a flag saying whether a
    // later replacement is still pending.
    val (readyPrintable, deferred) = if (printable is DeferredEntity) printable.get() else Pair(printable, false)
    val jsProps = readyPrintable.jsProps
    // Entities that are not cached get id -1.
    val id = cachePrintable(readyPrintable)
    jsProps["id"] = id
    if (readyPrintable is Node && readyPrintable.hasIcon()) {
      // The icon name "<id>.png" is parsed back into the cache index by getCachedIcon.
      jsProps["iconURL"] = ResourcesStaticServer.cacheIconId(this, "$id.png")
    }
    // The placeholder is marked as deferred. When the promise resolves, the resolved entity is
    // prepared and cached under its own id, and deferredID tells the page which placeholder to
    // replace.
    if (deferred) {
      jsProps["deferred"] = true
      AppUIUtil.invokeOnEdt {
        val promise = (printable as DeferredEntity).promise
        promise.then {
          val resolvedJsProps = prepareJSProps(it)
          resolvedJsProps["deferredID"] = id
          resolveDeferred(resolvedJsProps)
        }
      }
    }
    return jsProps
  }

  /**
   * For example, "7.png" gives index 7 and returns the icon of cache entry 7 if that entry is a
   * Node; a name that is not a number gives null.
   */
  internal fun getCachedIcon(filename: String): Icon? = filename.substringBeforeLast(".png").toIntOrNull()?.let {
    val icon = (systemMessageCache[it] as? Node)?.icon
    // deferred icons are evaluated under a read action, others are returned as is
    if (icon is DeferredIcon) runReadAction { icon.evaluate() } else icon
  }

  /**
   * For example, with an empty cache the entity is added at index 0: size becomes 1, lastId
   * becomes 1, and 0 is returned.
   */
  private fun cachePrintable(printable: PrintableEntity): Int {
    if (printable !is Node && printable !is HyperLink) {
      return -1
    }

    systemMessageCache.add(printable)
    lastId = systemMessageCache.size
    return lastId - 1
  }

  fun scrollToEnd() = runWhenPageReady {
    htmlPanel.callJS("scrollDown")
  }

  fun increaseLastMessageRepeatCount() = runWhenPageReady {
    callJS("increaseLastMessageRepeatCount")
  }

  fun findText(text: String, caseSensitive: Boolean, result: AsyncPromise<Boolean>) = runWhenPageReady {
    htmlPanel.callJS("findText", arrayOf(text, caseSensitive)) {
      result.setResult(it.toBoolean())
    }
  }

  private fun resolveDeferred(resolvedJsProps: Map<String, Any?>) = runWhenPageReady {
    callJS("resolveDeferred", resolvedJsProps)
  }

  fun selectNextFindItem() = runWhenPageReady {
    htmlPanel.callJS("findNext")
  }

  fun selectPrevFindItem() = runWhenPageReady {
    htmlPanel.callJS("findPrev")
  }

  fun addKeyListener(keyAdapter: KeyAdapter) {
    htmlPanel.addKeyListener(keyAdapter)
  }

  fun removeKeyListener(keyAdapter: KeyAdapter) {
    htmlPanel.removeKeyListener(keyAdapter)
  }

  private fun runWhenPageReady(function: () -> Unit) = htmlPanel.runWhenPageReady(function)

  /**
   * Inside the ready callback, calls made by the function collect in batch. updateStyles then
   * writes directly through executeScript rather than through the batch, and scrollDown is
   * appended if sticking to the end. Finally the flag is cleared and the whole batch is sent at
   * once.
   */
  fun runInBatch(function: () -> Unit) = runWhenPageReady {
    batchRequests = true
    function.invoke()
    updateStyles()
    if (isStickToEnd()) {
      callJS("scrollDown")
    }
    batchRequests = false
    htmlPanel.runRequestsBatch(batch)
    batch.clear()
  }

  /**
   * Adds to the batch only while runInBatch's function is running; at all other times the panel is
   * called directly.
   */
  private fun callJS(method: String, vararg args: Any?) = if (!batchRequests) {
    htmlPanel.callJS(method, *args)
  }
  else {
    batch.add(Pair(method, args))
  }


  /**
   * Receives calls from the page. Each id indexes systemMessageCache, and most methods cast the
   * entry to the type the call expects. Tree listeners are kept per id so collapse can remove the
   * one that expand added.
   */
  class JSBridgeImpl(private val webConsoleHistoryView: WebConsoleHistoryView) : JSBridge {
    private val treeListeners = mutableMapOf<Int, TreeModelListener>()

    override fun navigate(id: Int) {
      val printableInfo = webConsoleHistoryView.systemMessageCache[id] as HyperLink
      printableInfo.hyperlink?.run {
        ApplicationManager.getApplication().invokeLater {
          this.navigate(webConsoleHistoryView.project)
        }
      }
    }

    /**
     * Entries that are not Variable, TreeRoot or DOMNode get no callback.
     */
    override fun expand(id: Int, callbackId: Int) {
      val printableInfo = webConsoleHistoryView.systemMessageCache[id]
      when (printableInfo) {
        is Variable -> {
          expandVariable(printableInfo.variable, id, callbackId)
        }
        is TreeRoot -> {
          expandVariable(printableInfo.root, id, callbackId)
        }
        is DOMNode -> {
          expandDOM(printableInfo, callbackId)
        }
      }
    }

    override fun highlight(id: Int) {
      val printableInfo = webConsoleHistoryView.systemMessageCache[id] as DOMNode
      printableInfo.provider.highlight(printableInfo.node)
    }

    override fun hideHighlight(id: Int) {
      val printableInfo = webConsoleHistoryView.systemMessageCache[id] as DOMNode
      printableInfo.provider.hideHighlight(printableInfo.node)
    }

    /**
     * Preparing each child also caches it, giving the child its own id; the callback receives true
     * and pairs of child properties and child position.
     */
    private fun expandDOM(printableInfo: DOMNode, callbackId: Int) {
      val children = printableInfo.children
      val args = arrayOf(true, children.mapIndexed { ind, node ->
        Pair(webConsoleHistoryView.prepareJSProps(node), ind)
      })
      invokeCallback(callbackId, args)
    }

    /**
     * Removes the listener that expandVariable registered for this id, so further tree changes are
     * no longer forwarded to the page.
     */
    override fun collapse(id: Int) {
      val printableInfo = webConsoleHistoryView.systemMessageCache[id]
      val variableNode = if (printableInfo is TreeRoot) printableInfo.root else (printableInfo as Variable).variable
      variableNode.tree.treeModel.removeTreeModelListener(treeListeners[id])
      treeListeners.remove(id)
    }

    /**
     * Clicking an ellipsis node makes its parent compute more children; those arrive through the
     * tree model and are forwarded by the listener's treeNodesInserted.
     */
    override fun messageNodeCallback(id: Int) {
      val printableInfo = webConsoleHistoryView.systemMessageCache[id] as Variable
      val node = printableInfo.variable as MessageTreeNode
      if (node.isEllipsis) {
        val parent = node.parent
        if (parent is XValueContainerNode<*>) {
          parent.startComputingChildren()
        }
      }
    }

    override fun updateStickToEnd(stickToEnd: Boolean) {
      webConsoleHistoryView.stickToEnd = stickToEnd
    }

    override fun nodeLinkClick(id: Int) {
      val printableInfo = webConsoleHistoryView.systemMessageCache[id] as Variable
      val node = printableInfo.variable
      AppUIUtil.invokeOnEdt {
        // Builds a synthetic mouse event on the console component with a click count of 1.
        node.link!!.onClick(MouseEvent(webConsoleHistoryView.getComponent(), 0, 0, 0, 0, 0, 1, false))
      }
    }

    override fun log(text: String?) {
      Logger.getInstance(JSBridgeImpl::class.java).warn(text)
    }

    /**
     * Sends the node's current children and then keeps forwarding later insertions, changes and
     * removals to the same page callback. Events are only handled when their path ends at this
     * node.
     */
    private fun expandVariable(variableNode: XDebuggerTreeNode, id: Int, callbackId: Int) {
      val listener = object : TreeModelListener {
        override fun treeNodesInserted(e: TreeModelEvent) {
          // only changes of this node's children
          if (e.treePath.lastPathComponent == variableNode.path.lastPathComponent) {
            addChildren(callbackId, e.children, e.childIndices)
          }
        }

        override fun treeStructureChanged(e: TreeModelEvent?) {
        }

        override fun treeNodesChanged(e: TreeModelEvent) {
          // A changed child is sent as a removal followed by a re-insertion at the same indices.
          if (e.treePath.lastPathComponent == variableNode.path.lastPathComponent && e.childIndices != null) {
            removeChildren(e.childIndices, callbackId)
            addChildren(callbackId, e.children, e.childIndices)
          }
        }

        override fun treeNodesRemoved(e: TreeModelEvent) {
          // only changes of this node's children
          if (e.treePath.lastPathComponent == variableNode.path.lastPathComponent) {
            removeChildren(e.childIndices, callbackId)
          }
        }
      }

      treeListeners[id] = listener
      // The children are copied before the listener is added, and then sent without indices.
      val children = variableNode.children.toTypedArray<Any>()
      variableNode.tree.treeModel.addTreeModelListener(listener)
      addChildren(callbackId, children)
    }

    /**
     * Wraps each tree node in a new Variable, which is cached under a new id. Each child's
     * properties are paired with its index from the event, or with null for the first expansion.
     */
    private fun addChildren(callbackId: Int, children: Array<Any>, childIndices: IntArray? = null) {
      val args = arrayOf(true, children.mapIndexed { ind, item ->
        val child = item as XDebuggerTreeNode
        val printable = Variable(child.text.toString(), ConsoleViewContentType.NORMAL_OUTPUT, child, child.text)
        val jsMessage = webConsoleHistoryView.prepareJSProps(printable)
        Pair(jsMessage, childIndices?.get(ind))
      })
      invokeCallback(callbackId, args)
    }

    private fun removeChildren(childIndices: IntArray, callbackId: Int) {
      // The leading false tells the page callback to remove entries; addChildren and expandDOM
      // send true to add them.
      val args = arrayOf(false, childIndices)
      invokeCallback(callbackId, args)
    }

    private fun invokeCallback(callbackId: Int, args: Array<out Any>) {
      webConsoleHistoryView.htmlPanel.runWhenPageReady {
        // Gson serializes the argument array into a JSON literal inside a window.callback(id,
        // [...]) call.
        webConsoleHistoryView.htmlPanel.executeScript("window.callback($callbackId, ${gson.toJson(args)});")
      }
    }
  }

  /**
   * Unlike most methods, these message-structure calls do not wait for the page; they go straight
   * to callJS and are batched when made inside runInBatch.
   */
  fun startTrace() {
    callJS("startTrace")
  }

  fun endTrace() {
    callJS("endTrace")
  }

  fun startMessage(type: WebConsoleView.MessageType, level: String, source: String) {
    callJS("startMessage", type, level, source)
  }

  fun startGroup(groupName: String, collapsed: Boolean) {
    callJS("startGroup", groupName, collapsed)
  }

  fun endGroup() {
    callJS("endGroup")
  }

  override fun dispose() {
    systemMessageCache.clear()
    iconCache.clear()
    // Clears the icons and entries kept on the static resource server for this view; the panel
    // itself is disposed through its Disposer registration.
    ResourcesStaticServer.clearConsoleCaches(this)
  }

  companion object {
    private val log = Logger.getInstance(WebConsoleHistoryView::class.java)
    private val gson = GsonBuilder().create()
  }
}
