/*
 * Drives a JavaScript debug session on top of a VM connection, turning VM events into IDE debugger
 * state. An inner listener receives script, suspend, resume and console events. Line breakpoints
 * go through lineBreakpointManager into VM locations and are re-set once a script's source map is
 * found. Each pause passes through smart step into, synthetic breakpoint checks and stepping
 * filters, then condition and log evaluation, before the session is told to stop. One shared
 * JavaScriptSuspendContext collects pauses from all VMs as threads. Stopping runs
 * beforeStopAction, clears the console, removes breakpoints or closes the connection, then
 * disposes this object.
 */
package com.intellij.javascript.debugger

import com.intellij.execution.ExecutionResult
import com.intellij.execution.console.ConsoleExecuteAction
import com.intellij.execution.console.ConsoleHistoryController
import com.intellij.execution.console.LanguageConsoleBuilder
import com.intellij.execution.console.LanguageConsoleImpl
import com.intellij.execution.console.LanguageConsoleView
import com.intellij.execution.filters.TextConsoleBuilderFactory
import com.intellij.execution.ui.ConsoleView
import com.intellij.execution.ui.ConsoleViewContentType
import com.intellij.execution.ui.ExecutionConsole
import com.intellij.javascript.debugger.actions.ToggleExceptionBreakpointAction
import com.intellij.javascript.debugger.breakpoints.JSLineBreakpointHandler
import com.intellij.javascript.debugger.breakpoints.JSSourceMapOnlyBreakpointHandler
import com.intellij.javascript.debugger.breakpoints.JavaScriptBreakpointType
import com.intellij.javascript.debugger.console.ConsoleHtmlPanelProvider
import com.intellij.javascript.debugger.console.EditorConsoleGutterProvider
import com.intellij.javascript.debugger.console.JSConsoleView
import com.intellij.javascript.debugger.console.JavaScriptDebuggerConsoleExecuteActionHandler
import com.intellij.javascript.debugger.console.WebConsoleView
import com.jetbrains.javascript.debugger.ConsolePrinter
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration
import com.intellij.javascript.debugger.execution.RemoteUrlMappingBean
import com.intellij.javascript.debugger.impl.JSDebugTabLayouter
import com.intellij.javascript.debugger.locationResolving.JSLocationResolver
import com.intellij.javascript.debugger.scripts.createVmFile
import com.intellij.javascript.debugger.scripts.findRemoteFile
import com.intellij.javascript.debugger.scripts.SourceTabManager
import com.intellij.javascript.debugger.settings.JavaScriptDebuggerSettings
import com.intellij.javascript.debugger.sourcemap.PreloadedSourceMapList
import com.intellij.javascript.debugger.sourcemap.SourceMapCollector
import com.intellij.javascript.debugger.sourcemap.findMapping
import com.intellij.javascript.debugger.sourcemap.getRawLocations
import com.intellij.javascript.debugger.sourcemap.canonicalizeUrl
import com.intellij.javascript.debugger.sourcemap.findSourceMap
import com.intellij.javascript.debugger.sourcemap.loadFile
import com.intellij.javascript.debugger.sourcemap.loadFromDataUri
import com.intellij.javascript.debugger.sourcemap.isInternalNodeJsScript
import com.intellij.javascript.debugger.sourcemap.regularFile
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigService
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.actionSystem.AnActionEvent
import com.intellij.openapi.actionSystem.Anchor
import com.intellij.openapi.actionSystem.Constraints
import com.intellij.openapi.actionSystem.DefaultActionGroup
import com.intellij.openapi.actionSystem.ToggleAction
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.application.ModalityState
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.progress.ProcessCanceledException
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.IndexNotReadyException
import com.intellij.openapi.project.Project
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Condition
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.util.Ref
import com.intellij.openapi.util.SystemInfo
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.util.text.StringUtil
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.VirtualFileManager
import com.intellij.openapi.vfs.impl.http.HttpVirtualFile
import com.intellij.openapi.vfs.impl.http.RemoteFileState
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.search.FilenameIndex
import com.intellij.psi.search.ProjectScope
import com.intellij.testFramework.LightVirtualFile
import com.intellij.ui.AppUIUtil
import com.intellij.util.Function
import com.intellij.util.LocalFileUrl
import com.intellij.util.PairFunction
import com.intellij.util.PathUtilRt
import com.intellij.util.SmartList
import com.intellij.util.Url
import com.intellij.util.Urls
import com.intellij.util.containers.ContainerUtil
import com.intellij.util.containers.computeIfAny
import com.intellij.util.io.AsarFileSystem
import com.intellij.util.io.URLUtil
import com.intellij.xdebugger.XDebugSession
import com.intellij.xdebugger.XDebugSessionListener
import com.intellij.xdebugger.XDebuggerManager
import com.intellij.xdebugger.XSourcePosition
import com.intellij.xdebugger.breakpoints.XBreakpoint
import com.intellij.xdebugger.breakpoints.XBreakpointHandler
import com.intellij.xdebugger.breakpoints.XBreakpointType
import com.intellij.xdebugger.breakpoints.XLineBreakpoint
import com.intellij.xdebugger.breakpoints.XLineBreakpointType
import com.intellij.xdebugger.evaluation.XDebuggerEvaluator
import com.intellij.xdebugger.frame.XSuspendContext
import com.intellij.xdebugger.ui.XDebugTabLayouter
import com.jetbrains.javascript.debugger.JavaScriptDebugAware
import org.jetbrains.concurrency.AsyncPromise
import org.jetbrains.concurrency.Promise
import org.jetbrains.concurrency.Promises
import org.jetbrains.debugger.BreakpointTarget
import org.jetbrains.debugger.CallFrame
import org.jetbrains.debugger.DebugEventListener
import org.jetbrains.debugger.DebugProcessImpl
import org.jetbrains.debugger.ExecutionStackView
import org.jetbrains.debugger.Location
import org.jetbrains.debugger.RejectErrorReporter
import org.jetbrains.debugger.Script
import org.jetbrains.debugger.ScriptRegExpBreakpointTarget
import org.jetbrains.debugger.SourceInfo
import org.jetbrains.debugger.StepAction
import org.jetbrains.debugger.SuspendContext
import org.jetbrains.debugger.SuspendContextView
import org.jetbrains.debugger.Vm
import org.jetbrains.debugger.connection.VmConnection
import org.jetbrains.debugger.sourcemap.SourceMap
import org.jetbrains.debugger.sourcemap.decodeSourceMapSafely
import org.jetbrains.io.LocalFileFinder
import org.jetbrains.wip.BrowserWipVm
import org.jetbrains.wip.NodeWipVm
import org.jetbrains.wip.WipCssManager
import java.io.IOException
import java.nio.file.Paths
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentMap
import java.util.concurrent.atomic.AtomicReference

/**
 * Base debug process for JavaScript VM connections, parameterised by the connection type. The
 * smart step into handler is an anonymous subclass built as a superclass constructor argument,
 * before smartStepIntoState exists.
 */
@Suppress("LeakingThis", "unused")
abstract class JavaScriptDebugProcess<C : VmConnection<*>>(
  session: XDebugSession,
  finder: DebuggableFileFinder,
  connection: C,
  executionResult: ExecutionResult? = null
) : DebugProcessImpl<C>(session, connection, JSDebuggerEditorsProvider(),
                        object : JavaScriptSmartStepIntoHandler(session) {
                          override fun startStepInto(variant: FunctionStepIntoVariant, context: XSuspendContext?) {
                            // Inside a superclass constructor argument this object cannot be
                            // referenced, so the process is looked up through the session when a
                            // step starts; the cast expects the session's process to be a
                            // JavaScriptDebugProcess.
                            val debugProcess = mySession.debugProcess as JavaScriptDebugProcess<*>
                            debugProcess.smartStepIntoState.startStepInto(variant, context)
                          }
                        }, executionResult), Disposable {

  // Receives each script the VM adds or removes and is also exposed as scriptManager;
  // sourceMapFound removes and re-adds a script so its entry reflects a newly attached map.
  internal val sourceTabManager = SourceTabManager(this)
  // Holds the pending smart step into target between the user's request and the pauses it causes;
  // the suspend handler consults it on each pause of the active thread.
  private val smartStepIntoState = SmartStepIntoState()
  // Registered among the breakpoint handlers and also used on pauses that carry exception data, to
  // find the IDE exception breakpoint that matches.
  private val exceptionBreakpointHandler = ChromeExceptionBreakpointHandler(this)

  open val valueMarkerProvider: V8ValueMarkerProvider? = null

  // Owns the mapping between IDE line breakpoints and VM breakpoints for every VM, including
  // first-line and run-to-location breakpoints.
  protected val lineBreakpointManager = JavaScriptLineBreakpointManager(this)

  // Filled on first read of globalEvaluator; consoleCleared empties its values only when it has
  // been created.
  private var globalEvaluatorCache: GlobalEvaluator? = null

  protected val consolePrinter: ConsolePrinter

  val debuggerViewSupport: JavaScriptDebuggerViewSupport

  var elementsInspectorEnabled: Boolean = false
  var cssManager: WipCssManager? = null
  private var layouter: XDebugTabLayouter? = null

  // Per-URL result of the index-based library check; the fast checks in isLibraryFile (native
  // scripts, Node.js internals, node_modules, .asar paths) return before this cache is read.
  private val urlToIsLibraryFile: ConcurrentMap<Url, Boolean> = ContainerUtil.newConcurrentMap<Url,Boolean>()
  // Source maps known before their scripts load, filled by doInitBreakpoints and
  // findSourceMapBeforeAdd; createFilePathRegExp reads its script-URL-to-relative-path table.
  val preloadedSourceMaps: PreloadedSourceMapList = JSLocationResolver.instance.getPreloadedSourceMapList(this)

  // When a subclass sets this, breakpoints on non-local files get no locations, URL case
  // sensitivity defaults to false, and TypeScript output maps may be preloaded.
  open val isFilesOnlyInLocalFileSystem: Boolean = false

  @Volatile
  var scriptsCanBeReloaded = false

  // When true, getLocationsForBreakpoint also sets a first-line breakpoint for each remote URL's
  // path regexp, so a script that loads later can still stop there.
  open val isV8Inspector: Boolean = false

  // One AsarFileSystem per archive path, shared across threads; getAsarFs uses putIfAbsent so
  // concurrent callers end up with the same instance.
  private val pathToAsarFs = ContainerUtil.newConcurrentMap<String, AsarFileSystem>()

  // The same listener instance is added to the main connection here and to child connections in
  // initChildConnection, so all VMs feed one suspend context.
  private val debugEventListener: DebugEventListener = MyDebugEventListener()

  // Applied by beforeInitBreakpoints, so a pattern added after a VM's breakpoints are initialised
  // only reaches VMs initialised later.
  private val firstLineBreakpointPatterns = SmartList<String>()

  // The single suspend context shown by the session. The first VM to pause creates it and becomes
  // the active thread; later pauses join it as inactive threads; resumed clears it once no thread
  // remains paused.
  private val suspendContextView: AtomicReference<JavaScriptSuspendContext> = AtomicReference()

  // Updated on each pause that ends a step; WatchLastMethodReturnValueAction turns it on or off
  // for the current process.
  protected open val returnValueManager = JSReturnValueManager()

  val finder: JSCachingFileFinder

  // Runs first in stopAsync; the default completes at once with null, so the stop goes straight
  // on.
  var beforeStopAction: () -> Promise<*> = { Promises.nullPromise<Any?>() }

  init {
    // The given finder is wrapped in a caching finder; the file mappings set at the end of this
    // block go to this wrapper.
    this.finder = JSCachingFileFinder(finder)
    if (LOG.isDebugEnabled) {
      LOG.debug("FileFinder: " + this.finder)
    }
    consolePrinter = ConsolePrinter(this)
    connection.addDebugListener(debugEventListener)
    session.setPauseActionSupported(true)
    debuggerViewSupport = createDebuggerViewSupport()
    session.addSessionListener(object : XDebugSessionListener {
      // Selecting a frame of another paused VM switches the active thread; views are rebuilt only
      // when setActiveThread returns true.
      override fun stackFrameChanged() {
        val suspendContext = suspendContextView.get()
        if (suspendContext != null && suspendContext.setActiveThread(session.getCurrentStackFrame())) {
          session.rebuildViews()
        }
      }

      // A resume from the UI resumes only the current thread; if other VMs are still paused, the
      // same context is reported again so the session stays stopped on them.
      override fun sessionResumed() {
        val suspendContext = suspendContextView.get()
        if (suspendContext != null) {
          suspendContext.resumeCurrentThread()
          if (suspendContext.hasPausedThreads()) {
            session.positionReached(suspendContext)
          }
        }
      }
    })
    this.finder.setFileMappings(JSLocationResolver.instance.getFileMappings(session))
  }

  fun setLayouter(value: XDebugTabLayouter) {
    layouter = value
  }

  // Patterns are applied to each VM in beforeInitBreakpoints when the
  // js.debugger.chrome.use.any.breakpoint registry flag is on.
  fun addFirstLineBreakpointPattern(pattern: String) {
    firstLineBreakpointPatterns.add(pattern)
  }

  // Passed to EditorConsoleGutterProvider when the editor-based console is built; subclasses
  // return false to turn that feature off.
  protected open fun isLineRelationshipComputable(): Boolean {
    return true
  }

  protected open fun createDebuggerViewSupport(): JavaScriptDebuggerViewSupport {
    return JavaScriptDebuggerViewSupport(this)
  }

  // Builds the handler list: the JavaScript line handler, the exception handler, then one handler
  // per other registered line breakpoint type. A type whose class some JavaScriptDebugAware
  // extension declares gets a full JSLineBreakpointHandler; any other gets
  // JSSourceMapOnlyBreakpointHandler. Final so the list cannot be changed by subclasses.
  final override fun createBreakpointHandlers(): Array<XBreakpointHandler<*>> {
    val result = ArrayList<XBreakpointHandler<*>>()
    result.add(JSLineBreakpointHandler(JavaScriptBreakpointType::class.java, lineBreakpointManager))
    result.add(exceptionBreakpointHandler)
    val supportedBreakpointTypes = JavaScriptDebugAware.EP_NAME.extensionList.mapNotNull { it.breakpointTypeClass }.toSet()
    for (breakpointType in XBreakpointType.EXTENSION_POINT_NAME.extensionList) {
      if (breakpointType is XLineBreakpointType<*> && breakpointType.javaClass != JavaScriptBreakpointType::class.java) {
        val breakpointTypeClass = breakpointType.javaClass
        val breakpointHandler: XBreakpointHandler<*> = if (supportedBreakpointTypes.contains(breakpointType.javaClass)) {
          JSLineBreakpointHandler(breakpointTypeClass, lineBreakpointManager)
        }
        else {
          JSSourceMapOnlyBreakpointHandler(breakpointTypeClass)
        }
        result.add(breakpointHandler)
      }
    }
    return result.toTypedArray()
  }

  // Preloads source maps before the base class sets breakpoints, so breakpoints in source files
  // can be mapped before their scripts load. Remote URL mappings win; otherwise, for local-only
  // processes with the registry flag on, each TypeScript config that emits maps has its out folder
  // scanned.
  override fun doInitBreakpoints() {
    val delegate = finder.delegate
    if (delegate is RemoteDebuggingFileFinder && !delegate.mappings.isEmpty()) {
      SourceMapCollector(preloadedSourceMaps, isFilesOnlyInLocalFileSystem).collect(delegate.mappings)
    }
    else if (isFilesOnlyInLocalFileSystem && Registry.`is`("js.debugger.use.preload.v8.inspector.ts", false)) {
      // Cancellation is rethrown so the IDE can stop the work; any other error is logged and does
      // not stop breakpoint initialisation.
      try {
        val configs = TypeScriptConfigService.Provider.get(session.project)?.getConfigs()
        if (configs != null) {
          val mapCollector = SourceMapCollector(preloadedSourceMaps, isFilesOnlyInLocalFileSystem)
          for (config in configs) {
            // Each config has its own guard, so one failing config does not keep the others from
            // being scanned.
            try {
              if (!config.isSourceMap && !config.isInlineSourceMap) {
                continue
              }
              // Configs without an out folder are skipped, as are those with neither source maps
              // nor inline maps.
              val outDirectory = config.outDirectory ?: continue
              val outDir = Paths.get(outDirectory)
              // The out folder is both the folder to scan and the base URL; the absolute path of
              // its parent folder is passed as the last string.
              mapCollector.resolveSourcemaps(outDir, LocalFileUrl(outDir.toString()), outDir.parent.toAbsolutePath().toString(),
                                             config.isInlineSourceMap, config.isSourceMap)
            }
            catch (e: ProcessCanceledException) {
              throw e
            }
            catch (e: CancellationException) {
              throw e
            }
            catch (e: Throwable) {
              LOG.error(e)
            }
          }
        }
      }
      catch (e: ProcessCanceledException) {
        throw e
      }
      catch (e: CancellationException) {
        throw e
      }
      catch (e: Throwable) {
        LOG.error(e)
      }
    }

    super.doInitBreakpoints()
  }

  val lastFrame: CallFrame?
    get() = lastCallFrame

  // With no local process handler, actualStop removes all breakpoints from the main VM before it
  // closes the connection.
  protected open val isRemoveAllBreakpointsOnStop: Boolean
    get() = realProcessHandler == null

  // Subclasses return true to enable createFilePathRegExp; with false that method always returns
  // null.
  protected open val isFilePathRegexpCreator: Boolean
    get() = false

  // Builds a regexp matching the URL a VM reports for the given file, or null when this process
  // creates none. A bare file name gives an exact match; a path containing a node_modules folder
  // is matched from that folder on; any other path is matched by its name after an absolute path
  // prefix, or either by name or by its real path when it is a symbolic link.
  fun createFilePathRegExp(url: Url, removeExtIfNotJs: Boolean, useCaseSensitiveUrl: Boolean): String? {
    if (!isFilePathRegexpCreator) {
      return null
    }

    val builder = StringBuilder()

    val path = url.path
    val fileName = PathUtilRt.getFileName(path)

    // No folders in the path: the whole expression is the escaped name between start and end
    // anchors.
    if (path == fileName) {
      builder.append('^')
      escapePath(true, builder, fileName, useCaseSensitiveUrl = useCaseSensitiveUrl)
      return builder.append('$').toString()
    }

    // Both slash styles are found, ignoring case; the path and the segment's index go to
    // escapePath and only an end anchor is added, so the regexp matches any prefix before the
    // node_modules segment.
    val index = path.indexOfAny(listOf("/node_modules/", "\\node_modules\\"), ignoreCase = true)
    if (index >= 0) {
      escapePath(true, builder, path, index, useCaseSensitiveUrl = useCaseSensitiveUrl)
      return builder.append('$').toString()
    }

    val pathPath = Paths.get(path)
    // toRealPath resolves symbolic links; linkedTo is set only when the real path differs, and any
    // failure, such as a file that does not exist, leaves it null.
    val linkedTo = try {
      val result = pathPath.toRealPath()
      if (result == pathPath) null else result
    }
    catch (e: Throwable) {
      null
    }

    if (linkedTo == null) {
      builder.append('^').append("(?:(?:file:\\/\\/)?\\/|(?:[\\w]:))").append("(?!.+[\\/|\\\\]node_modules[\\/|\\\\].+).+")
    } else {
      // With a link, the expression becomes an alternation group, separator plus name or the
      // escaped real path, with no start anchor.
      builder.append('(')
      builder.append("[/\\\\]")
    }

    // A relative path recorded for the URL by a preloaded source map takes precedence over the
    // file name and is never cut at its extension.
    var name = preloadedSourceMaps.scriptUrlToRelativePath[url]
    var isAddAnyExtRegExp = false
    if (name == null) {
      name = fileName
      // A non-.js extension is cut after its dot, and an alphanumeric pattern is appended later:
      // app.ts becomes app. followed by [a-zA-Z0-9]+, which also matches app.js. extIndex > 0
      // keeps names like .babelrc whole.
      if (removeExtIfNotJs && !name.endsWith(".js") && !name.endsWith('.')) {
        val extIndex = name.lastIndexOf('.')
        if (extIndex > 0) {
          name = name.substring(0, extIndex + 1)
          isAddAnyExtRegExp = true
        }
      }
    }
    escapePath(true, builder, name, useCaseSensitiveUrl = useCaseSensitiveUrl)
    if (isAddAnyExtRegExp) {
      builder.append("[a-zA-Z0-9]+")
    }

    if (linkedTo != null) {
      builder.append('|')
      escapePath(true, builder, linkedTo.toString(), useCaseSensitiveUrl = useCaseSensitiveUrl)
      builder.append(')')
    }

    return builder.append('$').toString()
  }

  // actualStop runs after beforeStopAction's promise succeeds; the returned promise completes when
  // the connection handling in actualStop does.
  override fun stopAsync(): Promise<Any?> {
    return beforeStopAction().thenAsync(Function<Any?, Promise<Any?>> {
      @Suppress("UNCHECKED_CAST")
      actualStop() as Promise<Any?>
    })
  }

  // A second call after disposal returns a completed promise, so repeated stops do nothing.
  // Disposal happens at once, before the returned promise completes.
  private fun actualStop(): Promise<*> {
    if (Disposer.isDisposed(this)) {
      return Promises.nullPromise<Any?>()
    }

    val consoleView = getJSConsoleView(false)
    if (consoleView is LanguageConsoleView) {
      try {
        // Editing the console document needs the event dispatch thread and a write command;
        // failures are logged so the stop goes on.
        AppUIUtil.invokeOnEdt(Runnable {
          val partiallyExecutedDocument = consoleView.currentEditor.document
          try {
            WriteCommandAction.runWriteCommandAction(consoleView.project, "Clear Partially Executed Command", null, Runnable {
              partiallyExecutedDocument.deleteString(0, partiallyExecutedDocument.textLength)
              partiallyExecutedDocument.setText("")
            })
          }
          catch (e: Exception) {
            LOG.error(e)
          }
        })
      }
      catch (e: Exception) {
        LOG.error(e)
      }
    }

    val vm: Vm? = mainVm
    // When breakpoints are removed, the connection is closed after that finishes, whether removal
    // succeeded or failed.
    val promise: Promise<*> = if (isRemoveAllBreakpointsOnStop && vm != null) {
      lineBreakpointManager.removeAllBreakpoints(vm).onProcessed { closeConnection() }
    }
    else {
      closeConnection()
    }

    Disposer.dispose(this)
    return promise
  }

  // detachAndClose always runs on the event dispatch thread; when called from elsewhere it is
  // queued with the default modality, and the returned promise mirrors its outcome.
  protected open fun closeConnection(): Promise<*> {
    val result = AsyncPromise<Any>()
    if (ApplicationManager.getApplication().isDispatchThread) {
      connection.detachAndClose().processed(result)
    }
    else {
      ApplicationManager.getApplication().invokeLater(Runnable {
        connection.detachAndClose().processed(result)
      }, ModalityState.defaultModalityState())
    }
    return result
  }

  // The flag is ignored here; subclasses with their own console may use it.
  open fun getJSConsoleView(notifyEditedIfAdditional: Boolean): ConsoleView? {
    return session.consoleView
  }

  @JvmOverloads
  fun findFile(url: Url, findByName: Boolean = true, script: Script? = null): VirtualFile? {
    val file = findFileIfAsar(this, url)
    if (file != null) {
      return file
    }

    var sourceContent: String? = null
    val vm = vm
    if (script != null && vm != null && vm.scriptManager.hasSource(script)) {
      val sourcePromise = vm.scriptManager.getSource(script)
      if (sourcePromise.isSucceeded) {
        sourceContent = sourcePromise.blockingGet(0)
      }
    }
    return finder.findFile(url, session.project, findByName, sourceContent, script)
  }

  fun findFile(script: Script): VirtualFile? {
    // Name-based search is used only for scripts without a source map, whose own file is what the
    // user debugs.
    return findFile(script.url, script.sourceMap == null, script)
  }

  /** The Scripts tab's scripts and their tree. */
  val scriptManager: com.jetbrains.javascript.debugger.scripts.ScriptManager
    get() = sourceTabManager


  // Built on first use, since it needs this process.
  val remoteUrlMappingHelper: com.intellij.javascript.debugger.impl.RemoteUrlMappingHelper by lazy { com.intellij.javascript.debugger.impl.RemoteUrlMappingHelper(this) }

  // Eval script files are always debuggable; all others are judged by the finder's delegate.
  fun isDebuggable(file: VirtualFile): Boolean = file is com.intellij.javascript.debugger.impl.EvalScriptVirtualFile || finder.delegate.isDebuggable(file)

  // The cast expects the scripts tab to hand over VmScriptInfo instances.
  fun findFile(script: com.jetbrains.javascript.debugger.scripts.ScriptInfo): VirtualFile? = findFile((script as com.intellij.javascript.debugger.scripts.VmScriptInfo).script)

  /** The script's text as the VM has it; rejected without a VM or when the VM cannot give it. */
  fun getActualSource(script: com.jetbrains.javascript.debugger.scripts.ScriptInfo): com.intellij.openapi.util.AsyncResult<String> {
    // Bridges the VM's promise into the AsyncResult the caller expects.
    val result = com.intellij.openapi.util.AsyncResult<String>()
    val vm = vm ?: return com.intellij.openapi.util.AsyncResult.rejected()
    vm.scriptManager.getSource((script as com.intellij.javascript.debugger.scripts.VmScriptInfo).script)
      .onSuccess { result.setDone(it) }.onError { result.setRejected() }
    return result
  }

  fun findFileOrAny(url: Url): VirtualFile? {
    // Falls back to a plain virtual file system lookup of the URL's external form when the finder
    // finds nothing.
    var file = findFile(url)
    if (file == null) {
      file = VirtualFileManager.getInstance().findFileByUrl(url.toExternalForm())
    }
    return file
  }

  // Checks run from cheapest to most costly. Native scripts are libraries. For local URLs, Node.js
  // internal scripts and paths with /node_modules/ are libraries, while paths inside .asar
  // archives are not. Anything else uses the project index and is cached per URL. Without
  // sourceInfo the script must not be null.
  open fun isLibraryFile(script: Script?, sourceInfo: SourceInfo? = null): Boolean {
    if (script != null && script.type == Script.Type.NATIVE) {
      return true
    }

    val url = sourceInfo?.url ?: script!!.url
    if (url.isInLocalFileSystem) {
      if (isInternalNodeJsScript(url)) {
        return true
      }
      val path = url.path
      if (path.contains("/node_modules/")) {
        return true
      }
      if (url.path.contains(".asar/")) {
        return false
      }
    }

    val cached = urlToIsLibraryFile.get(url)
    if (cached != null) {
      return cached
    }

    val result = isLibraryFileUsingIndex(script, sourceInfo?.file)
    urlToIsLibraryFile.put(url, result)
    return result
  }

  // Subclasses may replace this; the default decides from the VM breakpoints that were hit.
  protected open fun getSyntheticSuspend(context: SuspendContext<*>, script: Script): SyntheticSuspendBreakpointInfo? {
    return processBreakpointsHit(context, script)
  }

  // Attaches a newly found map to the script and re-sets the breakpoints it affects. Each map
  // source is first passed to the finder with its embedded content; those lookups' results are not
  // used here. The script is re-added to the source tab only when at least one breakpoint moved.
  fun sourceMapFound(vm: Vm, map: SourceMap, script: Script?, scriptUrl: Url? = null, setPromises: MutableList<Promise<*>>? = null) {
    val reAddToSourceTabManager = script != null && script.sourceMap == null
    if (reAddToSourceTabManager) {
      script!!.sourceMap = map
    }

    val length = map.sources.size
    for (i in 0 until length) {
      finder.findFile(map.sources[i], session.project, false, map.getSourceContent(i))
    }

    val breakpoints = lineBreakpointManager.sourceMapFound(vm, map, script, scriptUrl)
    if (breakpoints.isEmpty()) {
      return
    }

    updateBreakpointLocations(breakpoints, vm, setPromises)
    if (reAddToSourceTabManager) {
      sourceTabManager.removeScript(script!!)
      sourceTabManager.addScript(script)
    }
  }

  // Removes and re-sets each breakpoint at its new locations, collecting set promises when
  // setPromises is given. The first breakpoint located exactly at the current top frame's line and
  // column, in the paused script's file, is not re-set: the VM is already paused there, so it is
  // processed as hit after the loop.
  private fun updateBreakpointLocations(breakpoints: List<JavaScriptLineBreakpointManager.VmBreakpointLocation>,
                                        vm: Vm,
                                        setPromises: MutableList<Promise<*>>?) {
    if (breakpoints.isEmpty()) {
      return
    }

    val context = vm.suspendContextManager.context
    val frame = context?.topFrame
    var currentBreakpoint: XBreakpoint<*>? = null
    // promiseRef exists only when the caller wants the promises; setBreakpoint fills it and the
    // result is moved into setPromises.
    val promiseRef = if (setPromises == null) null else Ref<Promise<*>>()
    breakpointLoop@ for ((breakpoint, locations) in breakpoints) {
      // the breakpoint at the current suspend position is not re-set, it is processed after the loop
      if (currentBreakpoint == null && frame != null) {
        for (location in locations) {
          if (frame.line == location.line && frame.column == location.column) {
            val contextScript = context!!.script
            if (contextScript != null && isActualBreakFile(breakpoint, contextScript)) {
              currentBreakpoint = breakpoint
              continue@breakpointLoop
            }
          }
        }
      }

      lineBreakpointManager.doRemoveBreakpoint(vm, breakpoint)
      lineBreakpointManager.setBreakpoint(vm, breakpoint, locations, promiseRef)
      promiseRef?.get()?.let { setPromises!!.add(it) }
    }

    if (currentBreakpoint != null) {
      processBreakpoint(context!!, currentBreakpoint, context.script!!)
    }
  }

  fun getLocationsForBreakpoint(vm: Vm, breakpoint: XLineBreakpoint<*>): List<Location> {
    val position = breakpoint.sourcePosition
    if (position == null) {
      LOG.warn("Unable to set breakpoint with null position: ${breakpoint.fileUrl}")
      return emptyList()
    }

    val file = position.file
    if (isFilesOnlyInLocalFileSystem && !file.isInLocalFileSystem) {
      return emptyList()
    }

    val hasSourceMappedLocation = Ref(false)
    // The Ref is set to true when any location came from a source map.
    val locations = lineBreakpointManager.getActualLocations(breakpoint, vm, null, null, null, hasSourceMappedLocation, true)
    if (!hasSourceMappedLocation.get()) {
      val delegate = finder.delegate

      // For remote sessions whose authority is not the built-in web server, scripts in a Meteor
      // app get no direct locations. A possible client script gets one shared regexp breakpoint
      // instead; for authority localhost:3000 the regexp is
      // https?://localhost:3000/app/.+\.js([;?#!].*)?$.
      if (!isFilesOnlyInLocalFileSystem && delegate is RemoteDebuggingFileFinder) {
        val impl = delegate.parent as? DebuggableFileFinderImpl
        val authority = impl?.authority
        if (!authority.isNullOrEmpty()) {
          if (!JsFileUtil.isOnBuiltInWebServerByAuthority(authority)) {
            val isMeteorScript = isMeteorClientScript(file)
            if (isMeteorScript != JavaScriptDebugProcess.IsMeteorScriptAnswer.NOT_A_METEOR_SCRIPT) {
              if (isMeteorScript == JavaScriptDebugProcess.IsMeteorScriptAnswer.MAYBE_METEOR_CLIENT_SCRIPT) {
                lineBreakpointManager.setMeteorAnyClientScriptBreakpointIfNeeded(vm, "https?://" + authority + "/app/.+\\.js([;?#!].*)?$")
              }
              return emptyList()
            }
          }
        }
      }

      val urls = finder.getRemoteUrls(file)
      // The user is told the file cannot be debugged only when it has no remote URL and the finder
      // allows setting one.
      if (urls.isEmpty() && finder.delegate.canSetRemoteUrl(file, session.project)) {
        remoteUrlMappingHelper.fireNonDebuggableFileNotification(file)
      }
      // Each URL also gets a first-line breakpoint with its path regexp, matching URLs with case
      // sensitivity from isUrlsCaseSensitive.
      if (isV8Inspector) {
        for (url in urls) {
          val regExp = createFilePathRegExp(url, true, isUrlsCaseSensitive())
          if (regExp != null) {
            lineBreakpointManager.setAnyFirstLineBreakpoint(vm, regExp)
          }
        }
      }

      return if (finder.delegate.isOnlySourceMappedBreakpoints(file)) {
        emptyList()
      }
      else {
        // With no computed locations, one location on the file's canonical path at the breakpoint
        // line, with column -1, stands in for them.
        val nonEmptyLocations = if (locations.isEmpty()) {
          LOG.warn("Empty locations for " + position.file.canonicalPath)
          listOf(Location(LocalFileUrl(position.file.canonicalPath ?: ""), position.line, -1))
        }
        else {
          locations
        }
        urls.mapTo(SmartList<List<Location>>()) { url -> nonEmptyLocations.map { Location(url, it.line, it.column) } }.flatten()
      }
    }
    return locations
  }

  // Walks up from the file's folder to the first folder that holds ".meteor" (the app root). The
  // file is a server script only if the folder just below the app root on its path is named
  // "server". The walk stops before checking the project base folder.
  private fun isMeteorClientScript(file: VirtualFile): JavaScriptDebugProcess.IsMeteorScriptAnswer {
    val projectBaseDir = session.project.baseDir
    var parent = file.parent ?: return JavaScriptDebugProcess.IsMeteorScriptAnswer.NOT_A_METEOR_SCRIPT
    var child: VirtualFile? = null

    do {
      if (parent.findChild(".meteor") != null) {
        return if (child != null && StringUtil.equals(child.nameSequence, "server"))
          JavaScriptDebugProcess.IsMeteorScriptAnswer.METEOR_SERVER_SCRIPT
        else JavaScriptDebugProcess.IsMeteorScriptAnswer.MAYBE_METEOR_CLIENT_SCRIPT
      }
      child = parent
      parent = parent.parent ?: return JavaScriptDebugProcess.IsMeteorScriptAnswer.NOT_A_METEOR_SCRIPT
    }
    while (parent != projectBaseDir)

    return JavaScriptDebugProcess.IsMeteorScriptAnswer.NOT_A_METEOR_SCRIPT
  }

  open fun getCurrentLocationUrl(): Url? {
    return null
  }

  // Only when the mapping really changed is the URL-to-file cache dropped and every breakpoint
  // re-set; the active or main VM must exist.
  fun updateRemoteUrlMappings(mappings: List<RemoteUrlMappingBean>) {
    val finder = finder.delegate
    if (finder is RemoteDebuggingFileFinder && finder.updateRemoteUrlMapping(mappings)) {
      urlToFileCache.clear()
      lineBreakpointManager.updateAllBreakpoints(activeOrMainVm!!)
    }
  }

  override fun runToPosition(position: XSourcePosition, context: XSuspendContext?) {
    // Runs in the VM of the given context, or the active or main VM when there is none.
    lineBreakpointManager.runToLocation(position, (if (context == null) null else getVm(context)) ?: activeOrMainVm!!)
  }

  // Intentionally empty and final; actualStop calls Disposer.dispose(this) so that
  // Disposer.isDisposed reports the stop.
  final override fun dispose() {
  }

  // A layouter given through setLayouter wins; otherwise a new JSDebugTabLayouter is built on each
  // call and not stored.
  final override fun createTabLayouter(): XDebugTabLayouter {
    var layouter = this.layouter
    if (layouter == null) {
      layouter = JSDebugTabLayouter(this)
    }
    return layouter
  }

  override fun registerAdditionalActions(leftToolbar: DefaultActionGroup, topToolbar: DefaultActionGroup, settings: DefaultActionGroup) {
    // Places the exception breakpoint toggle after the mute button and Smart Step Into before Step
    // Into; actions of the execution result go at the end of the left toolbar.
    leftToolbar.add(ToggleExceptionBreakpointAction(), Constraints(Anchor.AFTER, "XDebugger.MuteBreakpoints"))
    topToolbar.addAction(ActionManager.getInstance().getAction("SmartStepInto"), Constraints(Anchor.BEFORE, "StepInto"))

    executionResult?.actions?.asList()?.let { leftToolbar.addAll(it) }
  }

  // The js.debug.url.case.sensitive system property decides when it is set: an empty value or true
  // means case sensitive, any other value, such as no, means not. Without the property, URLs are
  // case sensitive only on a case-sensitive file system and when the process is not local-only.
  fun isUrlsCaseSensitive(): Boolean {
    val property = System.getProperty("js.debug.url.case.sensitive")
                   ?: return SystemInfo.isFileSystemCaseSensitive && !isFilesOnlyInLocalFileSystem
    if (!property.isEmpty() && !java.lang.Boolean.parseBoolean(property)) {
      return false
    }
    return true
  }

  protected open fun getBreakpointFileUrl(ideaUrl: String): Url? {
    return Urls.parseFromIdea(ideaUrl)
  }

  // Maps a VM position to a source position. With a mapping to a source file, it finds that file
  // by URL with embedded content, then as a local file, then relative to the script's own file;
  // when all fail, embedded content becomes a VM file, and without it the script's own remote file
  // is used at raw coordinates. Without a map or mapping, the script's own file at raw coordinates
  // is used.
  fun getSourceInfo(rawFunctionName: String?, script: Script, line: Int, column: Int): SourceInfo? {
    val sourceMap = script.sourceMap
    if (sourceMap != null) {
      val mapping = sourceMap.findMapping(line, column)
      // Source -1 means the generated position maps to no source file, so the raw position in the
      // script is shown.
      if (mapping == null || mapping.source == -1) {
        val file = findFileOrCreateVm(script)
        return if (file == null) null else createSourceInfo(null, rawFunctionName, file, line, column, script.url)
      }
      val sourceResolver = sourceMap.sourceResolver

      val url = sourceResolver.getSource(mapping)
      var file: VirtualFile? = if (url == null) null else finder.findFile(url, session.project, true, sourceMap.getSourceContent(mapping))

      var effectiveSourceUrl: Url? = url
      if (file == null) {
        val localFileUrl = sourceMap.sourceResolver.getUrlIfLocalFile(mapping)
        if (localFileUrl != null) {
          file = LocalFileFinder.findFile(localFileUrl.path)
          effectiveSourceUrl = localFileUrl
        }
        else {
          val rawSource = sourceMap.getRawSource(mapping)
          // A raw source starting with a dot is resolved against the folder of the script's file;
          // the resulting URL is left null.
          if (rawSource != null && !rawSource.isEmpty() && rawSource[0] == '.') {
            // relative
            file = findFile(script)?.parent?.findFileByRelativePath(rawSource)
            effectiveSourceUrl = null
          }
        }

        if (file == null) {
          val sourceContent = sourceMap.getSourceContent(mapping)
          if (sourceContent == null) {
            LOG.warn("Cannot find source file $url, script ${script.url}")
            val file = findRemoteFile(script, script.url)
            return if (file == null) null else createSourceInfo(null, rawFunctionName, file, line, column, script.url)
          }
          else {
            effectiveSourceUrl = url
            // Embedded source content is shown as a file built from the VM's data, keyed by the
            // source index.
            file = createVmFile(url!!, script, sourceContent, mapping.source)
          }
        }
      }

      // Positions and the function name come from the mapping, so a mapped frame shows the source
      // line, source column and original name.
      return createSourceInfo(mapping.name, rawFunctionName, file, mapping.sourceLine, mapping.sourceColumn, effectiveSourceUrl)
    }
    else {
      val file = findFileOrCreateVm(script)
      return if (file == null) null else createSourceInfo(null, rawFunctionName, file, line, column, script.url)
    }
  }

  // Prefers a file found for the script, falling back to a remote file for the script's URL.
  private fun findFileOrCreateVm(script: Script): VirtualFile? {
    var file = findFile(script)
    if (file == null) {
      file = findRemoteFile(script, script.url)
    }
    return file
  }

  private fun createSourceInfo(sourceFunctionName: String?,
                               rawFunctionName: String?,
                               file: VirtualFile,
                               sourceLine: Int,
                               sourceColumn: Int,
                               url: Url?): SourceInfo {
    // A remote file whose download failed is refreshed asynchronously and non-recursively, so a
    // later view can show its content.
    if (file is HttpVirtualFile) {
      val fileInfo = file.fileInfo
      if (fileInfo?.state == RemoteFileState.ERROR_OCCURRED) {
        file.refresh(true, false)
      }
    }
    // A function name from the source map wins; otherwise the raw VM name is normalised.
    return SourceInfo(file, sourceLine, sourceColumn,
                      functionName = sourceFunctionName ?: if (rawFunctionName == null) null else normalizeMemberName(rawFunctionName),
                      url = url)
  }

  // The first non-null result from a JavaScriptDebugAware extension wins; otherwise (anonymous
  // function) becomes an empty name and other names go to the subclass hook.
  fun normalizeMemberName(name: String): String {
    var normalized: String? = JavaScriptDebugAware.EP_NAME.extensions.computeIfAny { it.normalizeMemberName(name) }
    if (normalized == null) {
      normalized = if ("(anonymous function)" == name) "" else normalizeMemberNameIfNotProcessedByDebugAware(name)
    }
    return normalized
  }

  protected open fun normalizeMemberNameIfNotProcessedByDebugAware(name: String): String {
    return name
  }

  // Child VMs report to the same listener, so their pauses join the shared suspend context.
  protected fun initChildConnection(childConnection: VmConnection<*>) {
    childConnection.addDebugListener(debugEventListener)
  }

  // When a context is already shown, the new pause becomes an inactive thread in it and that
  // context is returned. Otherwise a new context is created with this pause as its active stack
  // and stored for later pauses.
  protected open fun createSuspendContext(context: SuspendContext<*>,
                                          script: Script?,
                                          topFrameSourceInfo: SourceInfo? = null): JavaScriptSuspendContext {
    val existingContext = suspendContextView.get()
    if (existingContext != null) {
      @Suppress("UNCHECKED_CAST")
      val stackView = ExecutionStackView(context as SuspendContext<CallFrame>, debuggerViewSupport, script, topFrameSourceInfo,
                                         displayName(context), false)
      existingContext.pauseInactiveThread(stackView)
      return existingContext
    }

    @Suppress("UNCHECKED_CAST")
    val activeStack = ExecutionStackView(context as SuspendContext<CallFrame>, debuggerViewSupport, script, topFrameSourceInfo,
                                         displayName(context))
    val newContext = JavaScriptSuspendContext(this, activeStack, context.vm)
    suspendContextView.set(newContext)
    return newContext
  }

  // Thread names appear only when the main VM has child VMs; with one VM the name is empty.
  protected fun displayName(context: SuspendContext<*>): String {
    val mainVm = mainVm
    return if (mainVm == null || mainVm.childVMs.isEmpty()) "" else context.vm.getPresentableName()
  }

  // Skips empty, blob: and javascript: map URLs. A data URI is decoded inline with the script URL
  // as base; any other URL is resolved against the script URL and looked up. A found map is
  // attached to the script and recorded in the preloaded list under the script URL.
  protected open fun findSourceMapBeforeAdd(vm: Vm, script: Script, sourceMapUrl: String?): SourceMap? {
    if (sourceMapUrl.isNullOrEmpty() || sourceMapUrl!!.startsWith("blob:") || sourceMapUrl.startsWith("javascript:")) {
      return null
    }

    val sourceMap: SourceMap? = if (URLUtil.isDataUri(sourceMapUrl)) decodeSourceMap(null, loadFromDataUri(sourceMapUrl, script.getUrl()), script) else {
      val parsedUrl = canonicalizeUrl(sourceMapUrl, script.url)
      findSourceMap(parsedUrl, this)
    }
    if (sourceMap != null) {
      script.sourceMap = sourceMap
      preloadedSourceMaps.add(script.url, sourceMap, script.url)
    }

    return sourceMap
  }

  private fun isSameSourceLine(vm: Vm, location1: CallFrame?, location2: CallFrame?): Boolean {
    if (location1 == null || location2 == null) {
      return false
    }

    val scriptManager = vm.scriptManager
    val script1 = scriptManager.getScript(location1) ?: return false
    val script2 = scriptManager.getScript(location2) ?: return false
    if (script1 !== script2) {
      val file = findFile(script1)
      if (file == null) {
        return false
      }
      else {
        val file2 = findFile(script2)
        if (file2 == null) {
          return false
        }
        else if (file != file2 && file.canonicalFile != file2.canonicalFile) {
          return false
        }
      }
    }

    val line1 = location1.line
    val line2 = location2.line
    val sourceMap = script1.sourceMap
    return if (sourceMap == null) line1 == line2 else sourceMap.getSourceLineByRawLocation(line1, location1.column) == sourceMap.getSourceLineByRawLocation(line2, location2.column)

  }

  // Stepping filters apply to all scripts except those with the vm scheme, matched against the
  // decoded URL without parameters; a match forbids stepping there. Library code is then allowed
  // only when library skipping is switched off for this step or the script is not a library.
  private fun isSteppingAllowed(script: Script, sourceInfo: SourceInfo?): Boolean {
    val url = script.url
    if ("vm" != url.getScheme()) {
      val steppingFilters = JavaScriptDebuggerSettings.getInstance().getComputedSteppingFilters()
      if (!steppingFilters.isEmpty()) {
        val urlAsString = url.trimParameters().toDecodedForm()
        for (fileNameMatcher in steppingFilters) {
          if (fileNameMatcher.acceptsCharSequence(urlAsString)) {
            return false
          }
        }
      }
    }

    return disableDoNotStepIntoLibraries || checkLibraryStepCondition(script, sourceInfo)
  }

  private fun checkLibraryStepCondition(script: Script, sourceInfo: SourceInfo?): Boolean {
    // True when the skip library code setting is off or the script is not a library.
    return !JavaScriptDebuggerSettings.getInstance().isDoNotStepIntoLibraryCode || !isLibraryFile(script, sourceInfo)
  }

  // Decides whether a paused script belongs to the breakpoint's file. A breakpoint without
  // position counts as a match. For local breakpoint files, a source map listing the file matches,
  // as does a webpack source whose /./-prefixed path is a suffix of the file path, e.g.
  // /./src/app.ts for /home/p/src/app.ts. Otherwise the script's file is compared.
  protected fun isActualBreakFile(breakpoint: XBreakpoint<*>, script: Script): Boolean {
    val breakpointPosition = breakpoint.sourcePosition ?: return true

    val ideBreakpointFile = breakpointPosition.file
    if (ideBreakpointFile.isInLocalFileSystem) {
      if ((script.sourceMap?.findSourceIndex(ideBreakpointFile, isFilesOnlyInLocalFileSystem) ?: -1) >= 0) {
        return true
      }

      script.sourceMap?.let {
        for (source in it.sources) {
          val localPrefix = "/./"
          if (hasWebpackScheme(source) && source.path.startsWith(localPrefix)) {
            if (ideBreakpointFile.path.endsWith(source.path.substring(localPrefix.length))) {
              return true
            }
          }
        }
      }
    }

    val file = findFile(script)
    // With no file for the script, the answer is no only if the breakpoint file is local and the
    // map lists any local source; otherwise yes.
    if (file == null) {
      if (ideBreakpointFile.isInLocalFileSystem) {
        val map = script.sourceMap
        if (map != null) {
          for (url in map.sources) {
            if (url.isInLocalFileSystem) {
              return false
            }
          }
        }
      }
      return true
    }

    return isScriptFileEquals(script, file, ideBreakpointFile, breakpointPosition.line)
  }

  // Files match when equal, when either is the other's canonical file, when the script URL is one
  // of the expected file's remote URLs ignoring parameters, or when a raw location of the expected
  // line has the script's URL. A canonical-file match also caches the script URL as leading to the
  // expected file.
  internal fun isScriptFileEquals(script: Script, fileForScript: VirtualFile, expectedFile: VirtualFile, expectedLine: Int): Boolean {
    if (fileForScript == expectedFile) {
      return true
    }

    val scriptUrl = script.url
    if (fileForScript == expectedFile.canonicalFile || expectedFile == fileForScript.canonicalFile) {
      urlToFileCache.put(scriptUrl, expectedFile)
      return true
    }

    val expectedIdeUrls = finder.getRemoteUrls(expectedFile)
    if (Urls.equalsIgnoreParameters(scriptUrl, expectedIdeUrls, SystemInfo.isFileSystemCaseSensitive)) {
      return true
    }

    for (rawLocation in getRawLocations(this, null, expectedFile, expectedLine)) {
      if (Urls.equals(rawLocation.url, scriptUrl, SystemInfo.isFileSystemCaseSensitive, true)) {
        return true
      }
    }
    return false
  }

  // Light virtual files are never libraries. Otherwise the walk climbs while the file or folder is
  // excluded, ignored or project content, and asks whether the first other one is in a library;
  // climbing past the root, or a not-ready index, gives false.
  private fun isLibraryFileUsingIndex(script: Script?, sourceFile: VirtualFile?): Boolean {
    val file = if (sourceFile == null && script != null) findFile(script) else sourceFile
    if (file != null) {
      if (file is LightVirtualFile) {
        return false
      }

      return ReadAction.compute<Boolean, RuntimeException> {
        try {
          var currentFile: VirtualFile = file
          val fileIndex = ProjectRootManager.getInstance(session.project).fileIndex
          while (fileIndex.isExcluded(currentFile) || fileIndex.isUnderIgnored(currentFile) || fileIndex.isInContent(currentFile)) {
            currentFile = currentFile.parent ?: return@compute false
          }

          return@compute fileIndex.isInLibrary(currentFile)
        }
        catch (ignored: IndexNotReadyException) {
          return@compute false
        }
      }
    }
    return false
  }

  // Uses the given data when present. Otherwise a local map URL is loaded from disk, and for a
  // remote one the map is looked for next to the script's local file as its name plus .map. The
  // base URL is the map URL, or the script URL without one.
  protected fun decodeSourceMap(sourceMapUrl: Url?, sourceMapData: CharSequence?, script: Script): SourceMap? {
    var loadedSourceMapData: CharSequence? = sourceMapData
    if (loadedSourceMapData == null) {
      if (sourceMapUrl == null) {
        return null
      }

      val file: VirtualFile?
      if (sourceMapUrl.isInLocalFileSystem) {
        file = LocalFileFinder.findFile(sourceMapUrl.path)
      }
      else {
        val scriptFile = findFile(script)
        file = if (scriptFile == null) null else scriptFile.parent.findChild(scriptFile.name + ".map")
      }

      if (file == null) {
        LOG.debug("Cannot find source map $sourceMapUrl")
        return null
      }

      try {
        loadedSourceMapData = loadFile(file)
      }
      catch (e: IOException) {
        LOG.error(e)
        return null
      }

    }

    return decodeSourceMap(loadedSourceMapData!!, sourceMapUrl ?: script.url, true)
  }

  fun decodeSourceMap(sourceMapData: CharSequence, baseUrl: Url, baseUrlIsFile: Boolean): SourceMap? {
    return decodeSourceMapSafely(sourceMapData, isFilesOnlyInLocalFileSystem, baseUrl, baseUrlIsFile)
  }

  // The execution result's console wins, then a plain console attached to the real process; only
  // when neither exists is a JavaScript REPL console built.
  override fun createConsole(): ExecutionConsole {
    val executionResult = executionResult
    if (executionResult != null) {
      val executionConsole = executionResult.executionConsole
      if (executionConsole != null) {
        return executionConsole
      }
    }

    val realProcessHandler = realProcessHandler
    if (realProcessHandler != null) {
      val builder = TextConsoleBuilderFactory.getInstance().createBuilder(session.project)
      val consoleView = builder.console
      consoleView.attachToProcess(realProcessHandler)
      return consoleView
    }

    return createLanguageConsoleView()
  }

  // Builds the REPL console: a web view console when an HTML panel provider is available,
  // otherwise an editor console sharing the console printer's lock. Commands run only while
  // checkCanPerformCommands allows them; history is kept under the js-debugger-repl type.
  open fun createLanguageConsoleView(): ConsoleView {
    val consoleExecuteActionHandler = JavaScriptDebuggerConsoleExecuteActionHandler(this)
    val historyType = "js-debugger-repl"
    val language = JavascriptLanguage.INSTANCE
    val consoleView: LanguageConsoleView
    val action: ConsoleExecuteAction

    if (ConsoleHtmlPanelProvider.hasAvailableProviders(session.project)) {
      val file: LightVirtualFile = LightVirtualFile("${language.displayName} Console", language, "")
      val helper = LanguageConsoleImpl.Helper(session.project, file)
      consoleView = WebConsoleView(helper, this)
      action = ConsoleExecuteAction(consoleView, consoleExecuteActionHandler,
                                    Condition<LanguageConsoleView> { checkCanPerformCommands() })
    }
    else {
      val myHelper = LanguageConsoleBuilder.MyHelper(session.project,
                                                     language.displayName + " Console", language,
                                                     PairFunction<VirtualFile, Project, PsiFile> { virtualFile, project ->
                                                       PsiManager.getInstance(project).findFile(virtualFile)!!
                                                     })
      val gutterContentProvider = EditorConsoleGutterProvider(this, consolePrinter, isLineRelationshipComputable())
      consoleView = JSConsoleView(consolePrinter.lock, myHelper, gutterContentProvider, this)
      action = ConsoleExecuteAction(consoleView, consoleExecuteActionHandler,
                                    Condition<LanguageConsoleView> { checkCanPerformCommands() })
    }

    // The execute shortcut is bound to the console editor component so it works while typing
    // there.
    action.registerCustomShortcutSet(action.shortcutSet, consoleView.consoleEditor.component)
    ConsoleHistoryController(LanguageConsoleBuilder.MyConsoleRootType(historyType), null, consoleView).install()
    return consoleView
  }

  private inner class MyDebugEventListener : DebugEventListener {
    /**
     * The last printed console message, kept to detect repeats.
     */
    private var lastMessage: List<Any?>? = null

    override fun errorOccurred(errorMessage: String) {
      session.reportError(errorMessage)
    }

    override fun scriptsCleared() {
      sourceTabManager.clear()
    }

    /** A console API call becomes one console message: strings as text, other values as inspectable trees. */
    override fun consoleMessage(vm: Vm, type: String, args: List<org.jetbrains.debugger.values.Value>, stackTrace: org.jetbrains.wip.protocol.runtime.StackTraceValue?) {
      // Only WebConsole views receive console API messages; with any other console they are
      // dropped.
      val console = getJSConsoleView(false) as? com.intellij.javascript.debugger.console.WebConsole ?: return
      val contentType = when (type) {
        "error", "assert" -> ConsoleViewContentType.LOG_ERROR_OUTPUT
        "warning" -> ConsoleViewContentType.LOG_WARNING_OUTPUT
        "info" -> ConsoleViewContentType.LOG_INFO_OUTPUT
        "debug" -> ConsoleViewContentType.LOG_DEBUG_OUTPUT
        else -> ConsoleViewContentType.NORMAL_OUTPUT
      }
      // A message equal to the last one from the same place counts as a repeat: the web console counts it, the editor console prints it again.
      val message = listOf(type, stackTrace?.callFrames()?.firstOrNull()?.let { "${it.url()}:${it.getLineNumber()}:${it.getColumnNumber()}" }) +
                    args.map { if (it is org.jetbrains.debugger.values.ObjectValue) it else it.valueString }
      // Group messages are never collapsed as repeats, and nothing is printed while console
      // message support is off.
      if (message == lastMessage && "group" !in type && consolePrinter.isEnabled) {
        if (console is WebConsoleView) consolePrinter.add { _, _ -> console.increaseLastMessageRepeatCount() } else consolePrinter.repeatLast()
        return
      }
      // Group start and end messages also update lastMessage, so a message after a group is never
      // taken as a repeat.
      lastMessage = message
      val builder = console.getMessageBuilder(vm)
      // A group title is the arguments' string values joined by spaces; startgroupcollapsed starts
      // the group collapsed.
      when (type) {
        "startgroup", "startgroupcollapsed" -> builder.groupStart(args.joinToString(" ") { it.valueString ?: "" }, type == "startgroupcollapsed")
        "endgroup" -> builder.groupEnd()
      }
      // A group's start or end is no message of its own.
      if ("group" in type) {
        if (consolePrinter.isEnabled) consolePrinter.add(builder)
        return
      }
      builder.startMessage(contentType, null)
      args.forEachIndexed { index, value ->
        if (index > 0) builder.append(" ", contentType)
        // String values are printed as plain text; all others are stored so they can be expanded
        // and inspected.
        if (value.type == org.jetbrains.debugger.values.ValueType.STRING) builder.append(value.valueString!!, contentType)
        else builder.printAndStoreValueToInspect(value, null, contentType, false)
      }
      // Only trace messages print the stack trace after their arguments.
      if (type == "trace") builder.printStackTrace(contentType, stackTrace)
      builder.endMessage()
      // The message is built even with console support off, but only queued when it is on.
      if (consolePrinter.isEnabled) consolePrinter.add(builder)
    }

    /**
     * With a map, sourceMapFound re-sets the breakpoints it affects; without one, breakpoints in
     * the script's own file are set. findSourceMapBeforeAdd already attached the map, so
     * sourceMapFound does not re-add the script and it is added to the tab once here.
     */
    override fun scriptAdded(vm: Vm, script: Script, sourceMapUrl: String?) {
      val sourceMap = findSourceMapBeforeAdd(vm, script, sourceMapUrl)
      if (sourceMap == null) {
        updateBreakpointsInFileForScript(vm, script)
      }
      else {
        sourceMapFound(vm, sourceMap, script)
      }

      sourceTabManager.addScript(script)
    }

    override fun scriptRemoved(script: Script) {
      sourceTabManager.removeScript(script)
    }

    /**
     * Decides whether a VM pause is shown, skipped or turned into another step, then reports it to
     * the session. Exceptions, smart step into, breakpoint hits and stepping are handled in that
     * order.
     */
    override fun suspended(context: SuspendContext<out CallFrame>) {
      // Completion data is reset for the new top frame on every pause.
      localVariablesHolder.callFrame = context.topFrame
      localVariablesHolder.variablesLoader.reset()
      val vm = context.vm
      val existingSuspendContext = suspendContextView.get()
      // A pause is the active thread when nothing is shown yet or it comes from the VM already
      // active; pauses from other VMs join only as inactive threads.
      val activeThread = existingSuspendContext == null || existingSuspendContext.activeVm == vm
      val script = context.script
      // Without a script nothing can be mapped, so the pause is shown with no breakpoint or
      // stepping checks.
      if (script == null) {
        setOverlay(context)
        val suspendContext = createSuspendContext(context, null)
        if (activeThread) {
          session.positionReached(suspendContext)
        }
        return
      }
      val topFrame = context.topFrame
      val sourceInfo = topFrame?.let { getSourceInfo(it.functionName, script, it.line, it.column) }
      // An exception in library code, with library skipping on, resumes at once; otherwise the
      // matching IDE exception breakpoint is looked up, and with none the VM resumes.
      if (context.exceptionData != null) {
        if (!checkLibraryStepCondition(script, sourceInfo)) {
          resume(vm)
          return
        }

        exceptionBreakpointHandler
          .findBreakpoint(context.exceptionData!!)
          .onSuccess {
            if (it == null) {
              resume(vm)
            }
            else {
              processBreakpoint(context, it, script)
            }
          }
          .onError(RejectErrorReporter(session))
        return
      }

      // False means smart step into has issued another step, so this pause is not shown.
      if (activeThread && !smartStepIntoState.processStepIntoFunction(vm, context, script)) {
        return
      }

      val syntheticBreakpointInfo = getSyntheticSuspend(context, script)
      // A skipped result means processBreakpointsHit has already resumed the VM.
      if (syntheticBreakpointInfo != null && syntheticBreakpointInfo.isSkipped) {
        return
      }

      val breakpoint = syntheticBreakpointInfo?.breakpoint
      // Hitting a breakpoint on the active thread ends any step in progress.
      if (breakpoint != null && activeThread) {
        lastStep = null
        lastCallFrame = null
      }

      val lastStep = lastStep
      if (lastStep != null) {
        returnValueManager.updateReturnValue(context)
        // Native scripts are never stopped in while stepping unless the registry flag is off.
        if (script.type == Script.Type.NATIVE && Registry.`is`("js.debugger.skip.native.scripts", true)) {
          LOG.debug("Skip break because native script ${script.url}")
          resume(vm)
          return
        }

        // A forced step ignores stepping filters and library skipping; otherwise the same step
        // continues.
        if (!isForceStep && !isSteppingAllowed(script, sourceInfo)) {
          LOG.debug("Continue ($lastStep), stepping is not allowed in to ${script.url.toDecodedForm()}")
          continueVm(vm, lastStep)
          return
        }

        if (lastCallFrame != null) {
          // A forced step other than step out into library code turns off library skipping while
          // the current script is a library.
          if (isForceStep && lastStep !== StepAction.OUT &&
              JavaScriptDebuggerSettings.getInstance().isDoNotStepIntoLibraryCode) {
            disableDoNotStepIntoLibraries = isLibraryFile(script)
          }

          if (lastStep === StepAction.IN || lastStep === StepAction.OVER) {
            // the top frame position has no mapping in the script's source map
            fun isInTranspiledCode(): Boolean {
              val sourceMap = script.sourceMap ?: return false
              return topFrame != null && sourceMap.getSourceLineByRawLocation(topFrame.line, topFrame.column) == -1
            }

            // Unmapped transpiled code is stepped through unless the step is forced.
            if (!isForceStep && isInTranspiledCode()) {
              if (LOG.isDebugEnabled) {
                LOG.debug("Continue ($lastStep), because transpiled code is not mapped (script: $script, top frame: $topFrame)")
              }
              continueVm(vm, lastStep)
              return
            }

            // A step that lands on the same source line as before continues, unless a return value
            // is to be shown; with a source map several raw positions often map to one line.
            if (Registry.`is`("js.debugger.step.over.skip.same.line", true) &&
                isSameSourceLine(vm, lastCallFrame, topFrame) &&
                (!returnValueManager.enabled || topFrame?.returnValue == null)) {
              lastCallFrame = topFrame
              continueVm(vm, lastStep)
              return
            }

            // The step is complete, so the stored frame and force flag are reset.
            lastCallFrame = null
            isForceStep = false
          }
          else if (!isVmStepOutCorrect && lastStep === StepAction.OUT && lastCallFrame!!.functionName == topFrame?.functionName) {
            lastCallFrame = topFrame
            continueVm(vm, lastStep)
            return
          }
        }
      }
      else if (breakpoint != null && JavaScriptDebuggerSettings.getInstance().isDoNotStepIntoLibraryCode) {
        // A breakpoint hit outside stepping sets library skipping from whether this script is a
        // library.
        disableDoNotStepIntoLibraries = isLibraryFile(script)
      }

      if (breakpoint == null) {
        // A first-statement pause only gives a chance to find the script's source map, then
        // resumes.
        if (vm.breakpointManager.isBreakOnFirstStatement(context)) {
          processFirstLineBreakpoint(script)
          resume(vm)
          return
        }
        setOverlay(context)
        // Any pause that is not a breakpoint ends run-to-location, so its temporary breakpoints
        // are removed.
        lineBreakpointManager.clearRunToLocationBreakpoints(vm)
        session.positionReached(createSuspendContext(context, script))
      }
      else {
        session.setBreakpointVerified(breakpoint)
        var topFrameSourceInfo: SourceInfo? = null
        // Only for mapped scripts whose map does not list the script's own URL: when the
        // breakpoint sits in the script's own file, the top frame is shown at raw coordinates in
        // that file rather than mapped away.
        if (script.sourceMap?.sources?.contains(script.url) == false) {
          val scriptFile = findFile(script)
          if (scriptFile != null && scriptFile == breakpoint.sourcePosition?.file && topFrame != null) {
            topFrameSourceInfo = createSourceInfo(null, topFrame.functionName, scriptFile,
                                                  topFrame.line, topFrame.column, script.url)
          }
        }
        processBreakpoint(context, breakpoint, createSuspendContext(context, script, topFrameSourceInfo))
      }
    }

    /**
     * Resumes one VM in the shared context; while other VMs remain paused the views are rebuilt
     * and the session stays stopped. Otherwise the context is cleared and the session resumes.
     */
    override fun resumed(vm: Vm) {
      val suspendContext = suspendContextView.get()
      if (suspendContext != null) {
        suspendContext.resume(vm)
        if (suspendContext.hasPausedThreads()) {
          session.rebuildViews()
          return
        }
        else {
          suspendContextView.set(null)
        }
      }

      LOG.debug("Session resumed")
      session.resume()
    }

    override fun childVmAdded(childVm: Vm) {
      // A new child VM gets first-line breakpoints first, then every enabled line breakpoint of
      // the JavaScript-aware handlers.
      beforeInitBreakpoints(childVm)
      processActiveBreakpoints { handler, breakpoint ->
        handler.manager.setBreakpoint(childVm, breakpoint)
      }
    }

    /**
     * Enabled breakpoints are read per handler type under a read action, then passed to the
     * processor outside it.
     */
    private inline fun processActiveBreakpoints(processor: (JSLineBreakpointHandler, XLineBreakpoint<*>) -> Unit) {
      val breakpointManager = XDebuggerManager.getInstance(session.project).breakpointManager
      for (breakpointHandler in breakpointHandlers) {
        if (breakpointHandler is JSLineBreakpointHandler) {
          val breakpoints = ApplicationManager.getApplication().runReadAction(Computable {
            breakpointManager.getBreakpoints(breakpointHandler.breakpointTypeClass).filter { it.isEnabled }
          })
          for (breakpoint in breakpoints) {
            processor(breakpointHandler, breakpoint)
          }
        }
      }
    }
  }

  // Toggles watching of method return values in the global setting and for the current JavaScript
  // process, if any. The text is set in update because the constructor passes an empty one.
  protected class WatchLastMethodReturnValueAction : ToggleAction("", JSDebuggerBundle.message("action.watches.method.return.value.description"), null), DumbAware {
    private val myText: String = JSDebuggerBundle.message("action.watches.method.return.value.enable")

    public override fun update(e: AnActionEvent) {
      super.update(e)

      val presentation = e.getPresentation()
      presentation.setEnabled(true)
      presentation.setText(myText)
    }

    override fun isSelected(e: AnActionEvent): Boolean {
      return JavaScriptDebuggerSettings.getInstance().isWatchReturnValues
    }

    override fun setSelected(e: AnActionEvent, state: Boolean) {
      val currentDebugProcess: JavaScriptDebugProcess<*>? = getCurrentDebugProcess(e.project)
      if (currentDebugProcess != null) {
        currentDebugProcess.returnValueManager.enable(state)
      }
      JavaScriptDebuggerSettings.getInstance().isWatchReturnValues = state
    }

    /**
     * Null when there is no project, no current session, or the session's process is not a
     * JavaScript one.
     */
    protected fun getCurrentDebugProcess(project: Project?): JavaScriptDebugProcess<*>? {
      if (project != null) {
        val session = XDebuggerManager.getInstance(project).currentSession
        if (session != null) {
          val process = session.getDebugProcess()
          if (process is JavaScriptDebugProcess<*>) {
            return process
          }
        }
      }

      return null
    }
  }

  // Implements smart step into by alternating plain steps. Example: wanting g in f(g(h())), step
  // in lands in h, no match, so step out; back in f's initial frame, step in again; landing in g
  // matches and the target is cleared.
  inner class SmartStepIntoState {
    @Volatile
    private var target: SmartStepIntoTarget? = null

    /**
     * Returns true when the pause should be handled normally, false when another step was issued.
     * The flag flips after each step so steps in and out alternate.
     */
    fun processStepIntoFunction(vm: Vm, context: SuspendContext<out CallFrame>, script: Script): Boolean {
      val target = target
      if (target != null) {
        val topFrame = context.topFrame ?: return smartStepIntoFailed("no top frame")
        if (compareFunctions(this@JavaScriptDebugProcess, target.expectedFunction, topFrame, script)) {
          this.target = null
          return true
        }
        else if (target.atInitialFrame) {
          // Back at the caller the frame must be the one recorded at the start; otherwise the
          // search stops and the pause is shown.
          if (target.topFrameEqualityObject != topFrame.equalityObject) {
            return smartStepIntoFailed("initial frame lost")
          }
          continueVm(vm, StepAction.IN)
        }
        else {
          continueVm(vm, StepAction.OUT)
        }

        target.atInitialFrame = !target.atInitialFrame
        return false
      }
      return true
    }

    /**
     * Clears the target and returns true, so the current pause is shown as usual.
     */
    private fun smartStepIntoFailed(message: String): Boolean {
      target = null
      LOG.warn("Smart step into failed: $message")
      return true
    }

    /**
     * Records the expected function and the current top frame, then steps in. When the top frame
     * cannot be identified, no target is recorded and the step is a plain step into.
     */
    fun startStepInto(variant: FunctionStepIntoVariant, context: XSuspendContext?) {
      val contextView = context as? SuspendContextView
      val equalityObject = contextView?.activeVm?.suspendContextManager?.context?.topFrame?.equalityObject
      if (equalityObject != null) {
        target = SmartStepIntoTarget(variant, equalityObject, false)
      }
      else {
        LOG.warn("Smart step into failed: can't evaluate equality object")
      }
      if (contextView != null) {
        continueVm(contextView.activeVm, StepAction.IN)
      }
    }

    val isActive: Boolean
      get() = target != null
  }

  // Per-request state; atInitialFrame starts false because the first step in moves away from the
  // initial frame.
  private class SmartStepIntoTarget(val expectedFunction: FunctionStepIntoVariant,
                                    val topFrameEqualityObject: Any,
                                    atInitialFrame: Boolean) {
    @Volatile
    var atInitialFrame: Boolean = atInitialFrame
  }

  // Sets each IDE line breakpoint in the script's file on this script's id at the breakpoint line
  // with column -1. Breakpoints that already have a regexp VM breakpoint matching the script URL
  // are skipped; a regexp that fails to compile counts as no match.
  private fun updateBreakpointsInFileForScript(vm: Vm, script: Script) {
    // The file is found by URL only, without name search.
    val file = findFile(script.url, false, script) ?: return
    val breakpoints = ApplicationManager.getApplication().runReadAction(Computable {
      XDebuggerManager.getInstance(session.project).breakpointManager.allBreakpoints
    })
    for (breakpoint in breakpoints) {
      if (breakpoint is XLineBreakpoint<*>) {
        val sourcePosition = breakpoint.sourcePosition
        if (sourcePosition == null || sourcePosition.file != file) {
          continue
        }

        if (lineBreakpointManager.getVmBreakpoints(vm, breakpoint)
            .any { vmBreakpoint ->
              val target = vmBreakpoint.target
              target is ScriptRegExpBreakpointTarget
              && try {
                Regex(target.toString()).matches(script.url.toExternalForm())
              }
              catch (e: Throwable) {
                false
              }
            }) {
          continue
        }

        lineBreakpointManager.setBreakpoint(vm, breakpoint, listOf(Location(script, sourcePosition.line, -1)))
      }
    }
  }

  fun getScriptSource(script: Script): Promise<String> {
    // Requires a VM. Once the source arrives, breakpoints are set again, since findFile can now
    // match the file by content.
    val vm = vm!!
    val source = vm.scriptManager.getSource(script)
    source.onSuccess { updateBreakpointsInFileForScript(vm, script) }
    return source
  }

  /** Completion data from the paused frame's local variables, loaded anew for each pause. */
  val localVariablesHolder: LocalVariablesHolder by lazy { LocalVariablesHolder(debuggerViewSupport) }

  /** The source position of a script location given by the script's URL, in the main VM. */
  fun getSourceInfo(functionName: String?, scriptUrl: String, line: Int, column: Int): SourceInfo? =
    mainVm?.let { getSourceInfo(it, null, scriptUrl, functionName, line, column) }

  // Looks the script up by id first, then by URL; null when neither finds it.
  fun getSourceInfo(vm: Vm, scriptId: String?, scriptUrl: String, functionName: String?, line: Int, column: Int): SourceInfo? {
    val scriptManager = vm.scriptManager
    var script = if (scriptId.isNullOrEmpty()) null else scriptManager.findScriptById(scriptId!!)
    if (script == null) {
      script = scriptManager.findScriptByUrl(scriptUrl)
    }
    return if (script == null) null else getSourceInfo(functionName, script, line, column)
  }

  // Without a frame evaluator, the global evaluator is used while commands can be performed.
  override fun getEvaluator(): XDebuggerEvaluator? {
    val evaluator = super.getEvaluator()
    return if (evaluator == null && checkCanPerformCommands()) globalEvaluator else evaluator
  }

  val globalEvaluator: GlobalEvaluator
    get() = globalEvaluatorCache
            ?: GlobalEvaluator(debuggerViewSupport, connection).also { globalEvaluatorCache = it }

  // Clears the values kept by the global evaluator, if it exists.
  fun consoleCleared() {
    globalEvaluatorCache?.values?.clear()
  }

  open fun getBreakpointLanguageHint(breakpoint: XLineBreakpoint<*>?, location: Location): String? = null

  // Maps the VM breakpoints hit to one IDE breakpoint. First-line breakpoints run the source map
  // lookup and the search goes on; a run-to-cursor hit returns null so the pause is shown plainly.
  // A single IDE breakpoint on a script id target is taken directly; otherwise the first whose
  // file matches the script wins.
  protected fun processBreakpointsHit(
    context: SuspendContext<*>,
    script: Script,
    findSourceMap: ((Script) -> Unit)? = null
  ): SyntheticSuspendBreakpointInfo? {
    val breakpointsHit = context.breakpointsHit
    for (breakpoint in breakpointsHit) {
      if (lineBreakpointManager.isAnyFirstLineBreakpoint(breakpoint)) {
        processFirstLineBreakpoint(script, findSourceMap)
      }
      else if (lineBreakpointManager.isRunToCursorBreakpoint(breakpoint)) {
        return null
      }
      else {
        val ideBreakpoints = lineBreakpointManager.getIdeBreakpoints(breakpoint)
        if (ideBreakpoints.size == 1 && breakpoint.target is BreakpointTarget.ScriptId) {
          return SyntheticSuspendBreakpointInfo(ideBreakpoints.first())
        }

        for (ideBreakpoint in ideBreakpoints) {
          if (isActualBreakFile(ideBreakpoint, script)) {
            return SyntheticSuspendBreakpointInfo(ideBreakpoint)
          }
        }
      }
    }

    // Nothing hit and nothing unresolved, or a step in progress, means an ordinary pause. Hits
    // that match no IDE breakpoint in this script resume the VM and return SKIP.
    if ((breakpointsHit.isEmpty() && !context.hasUnresolvedBreakpointsHit) || lastStep != null) {
      return null
    }

    resume(context.vm)
    return SyntheticSuspendBreakpointInfo.SKIP
  }

  // Only scripts still without a source map trigger the lookup, and only when a callback is given.
  private fun processFirstLineBreakpoint(script: Script, findSourceMap: ((Script) -> Unit)? = null) {
    if (script.sourceMap == null) {
      findSourceMap?.invoke(script)
    }
  }

  // Builds and caches a file system for an .asar archive. When the archive has a package.json, the
  // project's most similar package.json is chosen and its folder becomes the archive's root, so
  // archive paths resolve to project files.
  internal fun getAsarFs(path: String): AsarFileSystem? {
    var fs = pathToAsarFs.get(path)
    if (fs != null) {
      return fs
    }

    val archive = regularFile(path) ?: return null
    fs = AsarFileSystem(archive)

    val packageJson = "package.json"
    val file = fs.getFile(packageJson)
    if (file != null) {
      val scope = ProjectScope.getContentScope(session.project)
      val files = ApplicationManager.getApplication().runReadAction(Computable {
        FilenameIndex.getVirtualFilesByName(session.project, packageJson, scope)
      })
      if (!files.isEmpty()) {
        val similarPackageJson = selectMostSimilarFile(files, fs.loadBytes(file))
        if (similarPackageJson != null) {
          fs.vfsRoot = similarPackageJson.parent
        }
      }
    }

    // When another thread stored a file system first, that one is returned and this one is
    // dropped.
    return pathToAsarFs.putIfAbsent(path, fs) ?: fs
  }

  // Sets first-line breakpoints before the base class sets breakpoints. Break on first statement
  // comes from the run configuration, or from the registry for other run profiles; browser VMs use
  // the VM's own setting, Node VMs a first-line breakpoint matching every URL, and other VM types
  // get neither.
  override fun beforeInitBreakpoints(vm: Vm) {
    if (Registry.`is`("js.debugger.chrome.use.any.breakpoint", true)) {
      for (pattern in firstLineBreakpointPatterns) {
        lineBreakpointManager.setAnyFirstLineBreakpoint(vm, pattern)
      }
    }

    val runProfile = session.runProfile
    val breakOnFirstStatement = if (runProfile is JavaScriptDebugConfiguration) runProfile.isUseFirstLineBreakpoints else Registry.`is`("js.debugger.break.on.first.statement")
    if (breakOnFirstStatement) {
      val breakpointManager = vm.breakpointManager
      when (vm) {
        is BrowserWipVm -> breakpointManager.setBreakOnFirstStatement()
        is NodeWipVm -> lineBreakpointManager.setAnyFirstLineBreakpoint(vm, ".*")
      }
    }

    super.beforeInitBreakpoints(vm)
  }

  fun setConsoleMessagesSupportEnabled(enabled: Boolean) {
    consolePrinter.isEnabled = enabled
  }

  // Builds the suspend context for the pause before handling the breakpoint.
  private fun processBreakpoint(suspendContext: SuspendContext<*>, breakpoint: XBreakpoint<*>, script: Script) {
    processBreakpoint(suspendContext, breakpoint, createSuspendContext(suspendContext, script))
  }

  // When conditions are evaluated in the IDE, only the string true suspends and any other result
  // resumes. An evaluation error still suspends, so a broken condition shows up as a stop.
  private fun processBreakpoint(suspendContext: SuspendContext<*>,
                                breakpoint: XBreakpoint<*>,
                                xSuspendContext: JavaScriptSuspendContext) {
    val condition = breakpoint.conditionExpression?.expression
    if (processBreakpointConditionsAtIdeSide && condition != null) {
      xSuspendContext.evaluateExpression(condition)
        .onSuccess {
          if (it == "true") {
            processBreakpointLogExpressionAndSuspend(breakpoint, xSuspendContext, suspendContext)
          }
          else {
            resume(suspendContext.vm)
          }
        }
        .onError {
          processBreakpointLogExpressionAndSuspend(breakpoint, xSuspendContext, suspendContext)
        }
    }
    else {
      processBreakpointLogExpressionAndSuspend(breakpoint, xSuspendContext, suspendContext)
    }
  }

  // A log expression is evaluated before the pause is reported; a failed evaluation logs the
  // expression followed by a colon and the error message.
  private fun processBreakpointLogExpressionAndSuspend(breakpoint: XBreakpoint<*>,
                                                       xSuspendContext: JavaScriptSuspendContext,
                                                       suspendContext: SuspendContext<*>) {
    val logExpression = breakpoint.logExpressionObject?.expression
    if (logExpression == null) {
      breakpointReached(breakpoint, null, xSuspendContext, suspendContext)
    }
    else {
      xSuspendContext
        .evaluateExpression(logExpression)
        .onSuccess {
          breakpointReached(breakpoint, it, xSuspendContext, suspendContext)
        }
        .onError {
          breakpointReached(breakpoint, "$logExpression: ${it.message}", xSuspendContext, suspendContext)
        }
    }
  }

  // When the session reports the pause should not stop, the VM resumes; otherwise the overlay is
  // shown.
  private fun breakpointReached(breakpoint: XBreakpoint<*>,
                                evaluatedLogExpression: String?,
                                xSuspendContext: JavaScriptSuspendContext,
                                suspendContext: SuspendContext<*>) {
    if (session.breakpointReached(breakpoint, evaluatedLogExpression, xSuspendContext)) {
      setOverlay(suspendContext)
    }
    else {
      resume(suspendContext.vm)
    }
  }

  // Result of isMeteorClientScript; only non-Meteor scripts get normal locations, and possible
  // client scripts also get the regexp breakpoint.
  private enum class IsMeteorScriptAnswer {
    NOT_A_METEOR_SCRIPT, MAYBE_METEOR_CLIENT_SCRIPT, METEOR_SERVER_SCRIPT
  }
}
