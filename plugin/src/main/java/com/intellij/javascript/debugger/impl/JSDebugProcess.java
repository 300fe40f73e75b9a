/*
 * Base debug process for JavaScript over a browser connection, mapping between IDE source
 * positions and script URLs in the debuggee. Connection status changes drive the session: a
 * disconnect stops it, and any other status rebuilds its views. Breakpoint requests go through the
 * file finder to get remote URLs, then through script source maps found via the subclass's
 * forEachScript, and are passed to the line breakpoint handler's manager. In the other direction,
 * getSourceInfo maps a script line and column back through its source map to an original file.
 * Subclasses supply the script enumeration, the current URL and the breakpoint handlers.
 */
package com.intellij.javascript.debugger.impl;

import com.intellij.execution.ExecutionResult;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.ui.ExecutionConsole;
import com.intellij.icons.AllIcons;
import com.intellij.javascript.debugger.JSDebuggerBundle;
import com.intellij.javascript.debugger.execution.RemoteDebuggingFileFinder;
import com.intellij.javascript.debugger.execution.RemoteUrlMappingBean;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.application.AccessToken;
import com.intellij.openapi.application.ReadAction;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.AsyncResult;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.NullableLazyValue;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.intellij.util.containers.ObjectIntHashMap;
import com.intellij.util.io.socketConnection.ConnectionStatus;
import com.intellij.util.io.socketConnection.SocketConnectionListener;
import com.intellij.xdebugger.XDebugProcess;
import com.intellij.xdebugger.XDebugSession;
import com.intellij.xdebugger.XDebuggerUtil;
import com.intellij.xdebugger.XSourcePosition;
import com.intellij.xdebugger.breakpoints.XBreakpointHandler;
import com.intellij.xdebugger.breakpoints.XBreakpointProperties;
import com.intellij.xdebugger.breakpoints.XLineBreakpoint;
import com.intellij.xdebugger.evaluation.XDebuggerEditorsProvider;
import com.intellij.xdebugger.ui.XDebugTabLayouter;
import com.jetbrains.javascript.debugger.FileUrlMapper;
import com.jetbrains.javascript.debugger.LineBreakpointHandler;
import com.jetbrains.javascript.debugger.Location;
import com.jetbrains.javascript.debugger.SourceInfo;
import com.intellij.javascript.debugger.actions.ToggleExceptionBreakpointAction;
import com.jetbrains.javascript.debugger.scripts.ScriptInfo;
import com.jetbrains.javascript.debugger.scripts.ScriptManager;
import com.jetbrains.javascript.debugger.scripts.Scripts;
import com.jetbrains.javascript.debugger.sourcemap.MappingEntry;
import com.jetbrains.javascript.debugger.sourcemap.SourceMap;
import com.jetbrains.javascript.debugger.sourcemap.SourceResolver;

import java.util.List;

import javax.swing.event.HyperlinkListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.io.LocalFileFinder;

/**
 * C is the concrete connection type; being a Disposable lets stop() dispose the process through
 * Disposer along with children registered under it.
 */
public abstract class JSDebugProcess<C extends BrowserConnection> extends XDebugProcess implements Disposable {
  protected static final Logger LOG = Logger.getInstance(JSDebugProcess.class);

  private final JSDebuggerEditorsProvider editorsProvider = new JSDebuggerEditorsProvider();

  protected final DebuggableFileFinder finder;
  protected final ExecutionResult executionResult;
  protected final RemoteUrlMappingHelper remoteUrlMappingHelper;
  protected final ScriptManager scriptManager;
  /**
   * Not assigned here; subclasses must set it before runToPosition, updateRemoteUrlMappings or
   * setBreakpointRequested, which all dereference it.
   */
  protected LineBreakpointHandler lineBreakpointHandler;
  /**
   * Also left for subclasses to fill; getBreakpointHandlers returns it as is, so it is null until
   * then.
   */
  protected XBreakpointHandler<?>[] breakpointHandlers;

  protected final C connection;
  /**
   * Only stored and exposed through the getter and setter; false until set.
   */
  private boolean elementsInspectorEnabled;

  private XDebugTabLayouter myLayouter;

  protected JSDebugProcess(@NotNull XDebugSession session, @NotNull DebuggableFileFinder finder, @Nullable ExecutionResult executionResult, C connection) {
    super(session);

    this.connection = connection;

    // Passing this process as the parent disposable scopes the listener registration to the
    // process lifetime.
    this.connection.addListener(new SocketConnectionListener() {
      @Override
      public void statusChanged(@NotNull ConnectionStatus status) {
        // A disconnect ends the debug session; every other status only rebuilds the views.
        if (status == ConnectionStatus.DISCONNECTED) {
          getSession().stop();
        }
        else {
          getSession().rebuildViews();
        }
      }
    }, this);

    this.finder = finder;
    this.executionResult = executionResult;
    remoteUrlMappingHelper = new RemoteUrlMappingHelper(this);
    scriptManager = new ScriptManager(this);

    if (LOG.isDebugEnabled()) {
      LOG.debug("FileFinder: " + this.finder);
    }

    // Created eagerly so createTabLayouter always has a value; setLayouter can replace it before
    // the session asks for it.
    myLayouter = new JSDebugTabLayouter<>(this);
  }

  @NotNull
  public final C getConnection() {
    return connection;
  }

  public final XBreakpointHandler<?>[] getBreakpointHandlers() {
    return breakpointHandlers;
  }

  public abstract void forEachScript(Processor<ScriptInfo> processor);

  @NotNull
  @Override
  public XDebuggerEditorsProvider getEditorsProvider() {
    return editorsProvider;
  }

  @NotNull
  public RemoteUrlMappingHelper getRemoteUrlMappingHelper() {
    return remoteUrlMappingHelper;
  }

  @NotNull
  public DebuggableFileFinder getFinder() {
    return finder;
  }

  @NotNull
  public ScriptManager getScriptManager() {
    return scriptManager;
  }

  /**
   * Eval script files count as debuggable without asking the finder, since they exist only in
   * memory.
   */
  public boolean isDebuggable(@NotNull VirtualFile file) {
    return file instanceof EvalScriptVirtualFile || finder.isDebuggable(file);
  }

  @Nullable
  public abstract Url getCurrentLocationUrl();

  public void updateRemoteUrlMappings(List<RemoteUrlMappingBean> mappings) {
    DebuggableFileFinder finder = getFinder();
    // Breakpoints are re-sent only when the finder is a RemoteDebuggingFileFinder and its mapping
    // update returns true; with any other finder the call does nothing.
    if (finder instanceof RemoteDebuggingFileFinder &&
        ((RemoteDebuggingFileFinder)finder).updateRemoteUrlMapping(mappings)) {
      lineBreakpointHandler.getManager().updateAllBreakpoints();
    }
  }

  public final void runToPosition(@NotNull XSourcePosition position) {
    lineBreakpointHandler.getManager().runToPosition(position);
  }

  public void stop() {
    // Disposer also disposes children registered under this process; dispose() itself does nothing
    // here.
    Disposer.dispose(this);
  }

  @Override
  public void dispose() {
  }

  public void onViewSettingsChanged() {
  }

  public void onSteppingFiltersChanged() {
  }

  /**
   * Both state accessors read the connection's state on each call, so they follow the latest
   * status.
   */
  public String getCurrentStateMessage() {
    return getConnection().getState().getMessage();
  }

  @Nullable
  public HyperlinkListener getCurrentStateHyperlinkListener() {
    return getConnection().getState().getMessageLinkListener();
  }

  @NotNull
  @Override
  public XDebugTabLayouter createTabLayouter() {
    return myLayouter;
  }

  public void setLayouter(@NotNull XDebugTabLayouter layouter) {
    myLayouter = layouter;
  }

  @Override
  protected ProcessHandler doGetProcessHandler() {
    // Without an execution result there is no process handler, and null is returned.
    return executionResult == null ? null : executionResult.getProcessHandler();
  }

  @Override
  @NotNull
  public ExecutionConsole createConsole() {
    // Reuses the console from the execution result when there is one; otherwise the default
    // XDebugProcess console.
    if (executionResult != null) {
      return executionResult.getExecutionConsole();
    }
    else {
      return super.createConsole();
    }
  }

  public void registerAdditionalActions(@NotNull DefaultActionGroup leftToolbar, @NotNull DefaultActionGroup topToolbar) {
    leftToolbar.add(new ToggleExceptionBreakpointAction());
  }

  @Nullable
  public Location getBreakpointRawLocation(XLineBreakpoint<XBreakpointProperties> breakpoint) {
    XSourcePosition position = breakpoint.getSourcePosition();
    // Null for a breakpoint without a source position; otherwise the generated location for the
    // file's remote URLs.
    return position == null ? null : getRawLocation(finder.getRemoteUrls(position.getFile()), position);
  }

  /**
   * When onlySourceMappedBreakpoints is true, a breakpoint whose line is found in no source map is
   * reported to the handler but not set.
   */
  public void setBreakpointRequested(final XLineBreakpoint<?> breakpoint, boolean onlySourceMappedBreakpoints) {
    final XSourcePosition position = breakpoint.getSourcePosition();
    // With no source position, the breakpoint is set directly at its stored file URL and line,
    // skipping validation and source maps.
    if (position == null) {
      // file url and line are read together under one read action
      AccessToken token = ReadAction.start();
      String fileUrl;
      int line;
      try {
        fileUrl = breakpoint.getFileUrl();
        line = breakpoint.getLine();
      }
      finally {
        token.finish();
      }
      Url url = getBreakpointFileUrl(fileUrl);
      // A null result from getBreakpointFileUrl leaves the breakpoint unset.
      if (url != null) {
        lineBreakpointHandler.getManager().setBreakpoint(breakpoint, new Location(url, line));
      }
      return;
    }

    VirtualFile file = position.getFile();
    // When filesOnlyInLocalFileSystem returns true, breakpoints in non-local files are ignored;
    // the default false accepts all files.
    if (!filesOnlyInLocalFileSystem() || file.isInLocalFileSystem()) {
      // Validation only marks the breakpoint invalid and may notify; it does not stop the
      // breakpoint from being set below.
      validateBreakpoint(breakpoint, file);

      List<Url> urls = finder.getRemoteUrls(file);
      Location location = getRawLocation(urls, position);
      // No script's source map covers this line, so the handler is told first, then the breakpoint
      // falls back to the first remote URL at the unmapped IDE line.
      if (location == null) {
        lineBreakpointHandler.sourceMapNotFound(breakpoint);
        if (onlySourceMappedBreakpoints) {
          return;
        }
        //noinspection ConstantConditions
        location = new Location(urls.get(0), position.getLine());
      }
      lineBreakpointHandler.getManager().setBreakpoint(breakpoint, location);
    }
  }

  public boolean filesOnlyInLocalFileSystem() {
    return false;
  }

  @Nullable
  protected Url getBreakpointFileUrl(@NotNull String ideaUrl) {
    return Urls.parseFromIdea(ideaUrl);
  }

  private void validateBreakpoint(XLineBreakpoint<?> breakpoint, VirtualFile file) {
    if (!isDebuggable(file)) {
      // Shows the invalid-breakpoint icon with a missing-remote-URL message; the notification
      // fires only when the finder says to show one for this file.
      getSession().updateBreakpointPresentation(breakpoint, AllIcons.Debugger.Db_invalid_breakpoint, JSDebuggerBundle.message("error.message.remote.url.is.not.specified"));
      if (finder.showNonDebuggableFileNotification(file)) {
        remoteUrlMappingHelper.fireNonDebuggableFileNotification(file);
      }
    }
  }

  @Nullable
  public VirtualFile findFile(@NotNull ScriptInfo script) {
    return findFile(script.getUrl());
  }

  @Nullable
  public VirtualFile findFile(@NotNull Url url) {
    return finder.findFile(url, getSession().getProject());
  }

  @Nullable
  public SourceInfo getSourceInfo(@Nullable String functionName, @NotNull String scriptUrl, int line, int column) {
    return null;
  }

  @Nullable
  public final SourceInfo getSourceInfo(@Nullable String functionName, @NotNull ScriptInfo script, int line, int column) {
    SourceMap sourceMap = script.getSourceMap();
    // Without a source map the script itself is the source, so the generated line and column are
    // used as they are.
    if (sourceMap == null) {
      return createSourceInfo(functionName, findFileOrCreateVm(script), line, column);
    }

    // A column of -1 means unknown, so the lookup uses column 0; a request for (10, -1) searches
    // (10, 0).
    MappingEntry entry = sourceMap.findEntry(line, column == -1 ? 0 : column);
    int sourceIndex = entry.getSource();
    // A source index of -1 marks a generated segment with no original file, so the position maps
    // back to the script too.
    if (sourceIndex == -1) {
      return createSourceInfo(functionName, findFileOrCreateVm(script), line, column);
    }

    Url source = sourceMap.getSourceResolver().getSource(entry);

    // Lookup order for the original file: the finder by resolved URL, then a local file path from
    // the source map, then a relative raw source against the script's directory, then the VFS by
    // URL.
    VirtualFile file = source == null ? null : findFile(source);
    if (file == null) {
      String localFilePath = sourceMap.getSourceResolver().getLocalFilePath(entry);
      if (localFilePath != null) {
        file = LocalFileFinder.findFile(localFilePath);
      }
      else {
        String rawSource = sourceMap.getSourceResolver().getRawSource(entry);
        // A raw source such as ../src/app.ts is resolved against the directory of the script's
        // local file.
        if (!StringUtil.isEmpty(rawSource) && rawSource.charAt(0) == '.') {
          VirtualFile scriptFile = findFile(script);
          if (scriptFile != null) {
            file = scriptFile.getParent().findFileByRelativePath(rawSource);
          }
        }
        else if (source != null) {
          file = VirtualFileManager.getInstance().findFileByUrl(source.toExternalForm());
        }
      }

      // When no original file is found, the script's own remote file is used with the caller's
      // line, column and function name, and null is returned if even that is missing.
      if (file == null) {
        // todo why we cannot just always specify script source as source?
        LOG.warn("Cannot find source file " + source + ", script " + script.getUrl());
        file = Scripts.findRemoteFile(script, script.getUrl());
        return file == null ? null : createSourceInfo(functionName, file, line, column);
      }
    }

    // The mapping's name, when present, wins over the caller's function name, and the original
    // line and column replace the generated ones.
    return createSourceInfo(ObjectUtils.chooseNotNull(entry.getName(), functionName), file, entry.getSourceLine(), entry.getSourceColumn());
  }

  @Nullable
  private VirtualFile findFileOrCreateVm(@NotNull ScriptInfo script) {
    VirtualFile file = findFile(script);
    return file == null ? Scripts.findRemoteFile(script, script.getUrl()) : file;
  }

  public SourceInfo createSourceInfo(@Nullable String functionName, @Nullable VirtualFile file, int sourceLine, int sourceColumn) {
    // The column goes to SourceInfo separately because the position built here holds only file and
    // line.
    return SourceInfo.create(functionName, XDebuggerUtil.getInstance().createPosition(file, sourceLine), sourceColumn);
  }

  @Nullable
  public VirtualFile findFileOrAny(@NotNull Url url) {
    VirtualFile file = findFile(url);
    return file == null ? VirtualFileManager.getInstance().findFileByUrl(url.toExternalForm()) : file;
  }

  public boolean isElementsInspectorEnabled() {
    return elementsInspectorEnabled;
  }

  public void setElementsInspectorEnabled(boolean elementsInspectorEnabled) {
    this.elementsInspectorEnabled = elementsInspectorEnabled;
  }

  @Nullable
  public Runnable createPageReloadTask() {
    return null;
  }


  @NotNull
  public AsyncResult<String> getActualSource(@NotNull ScriptInfo script) {
    return AsyncResult.rejected();
  }

  @Nullable
  public Location getRawLocation(@NotNull final List<Url> sourceUrls, @NotNull final XSourcePosition sourcePosition) {
    final Ref<Location> result = Ref.create();
    // Built lazily so FileUrlMapper extensions are queried only when a source map needs a
    // resolver, at most once per call; the first extension returning a resolver wins.
    final NullableLazyValue<SourceResolver.Resolver> resolverLazyValue = new NullableLazyValue<SourceResolver.Resolver>() {
      @Override
      @Nullable
      protected SourceResolver.Resolver compute() {
        for (FileUrlMapper mapper : FileUrlMapper.EP_NAME.getExtensions()) {
          final FileUrlMapper.SourceResolver resolver = mapper.createSourceResolver(sourcePosition.getFile(), getSession().getProject());
          if (resolver != null) {
            // Adapts the mapper's resolver to the source-map interface, binding the session's
            // project.
            return new SourceResolver.Resolver() {
              @Override
              public int resolve(@NotNull ObjectIntHashMap<Url> map) {
                return resolver.resolve(map, getSession().getProject());
              }
            };
          }
        }
        return null;
      }
    };

    forEachScript(new Processor<ScriptInfo>() {
      @Override
      public boolean process(ScriptInfo info) {
        SourceMap map = info.getSourceMap();
        Url scriptUrl = info.getUrl();
        if (map != null) {
          MappingEntry entry = map.findFirstEntryInLine(sourceUrls, sourcePosition.getLine(), sourcePosition.getFile(), resolverLazyValue);
          if (entry != null) {
            result.set(new Location(scriptUrl, entry.getGeneratedLine(), entry.getGeneratedColumn()));
          }
        }
        // Returning false once a location is set tells forEachScript to stop, so the first match
        // wins.
        return result.isNull();
      }
    });
    return result.get();
  }
}
