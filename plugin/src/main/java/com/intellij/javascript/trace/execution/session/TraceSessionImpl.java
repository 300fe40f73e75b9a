/*
 * Runs one trace session: it starts the trace server process from the run configuration and
 * connects to it over Socket.IO on the local proxy port once the process prints its startup
 * banner. IDE requests such as event data, code fragments, searches, dependency graphs, expression
 * evaluation, save and load are sent as named messages, and their acknowledgements feed the
 * callers' callbacks. Messages pushed by the server are dispatched in MyBackendConnection.on to
 * registered handlers, mostly through invokeLater on the UI thread. A shared TraceSessionCache
 * links remote URLs, file ids, code elements, context metadata and cancelled request ids across
 * these paths. Every failure is routed to handleConnectionError, and a socket error disposes the
 * whole session, which closes the socket and destroys the server process.
 */
package com.intellij.javascript.trace.execution.session;

import com.google.common.base.Charsets;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.configurations.GeneralCommandLine;
import com.intellij.execution.process.KillableColoredProcessHandler;
import com.intellij.execution.process.OSProcessHandler;
import com.intellij.execution.process.ProcessAdapter;
import com.intellij.execution.process.ProcessEvent;
import com.intellij.execution.process.ProcessHandler;
import com.intellij.execution.process.ProcessTerminatedListener;
import com.intellij.javascript.trace.execution.TraceNodeConfiguration;
import com.intellij.javascript.trace.execution.TraceRunConfiguration;
import com.intellij.javascript.trace.execution.code.StaticCodeElement;
import com.intellij.javascript.trace.execution.code.StaticInReturn;
import com.intellij.javascript.trace.execution.common.ContextMetadata;
import com.intellij.javascript.trace.execution.common.EventDataReceivedHandler;
import com.intellij.javascript.trace.execution.common.EventDataReceivingHandler;
import com.intellij.javascript.trace.execution.common.EventMetadata;
import com.intellij.javascript.trace.execution.common.EventMetadataExtended;
import com.intellij.javascript.trace.execution.common.EventMetadataReceivedHandler;
import com.intellij.javascript.trace.execution.common.EventStreamChangeType;
import com.intellij.javascript.trace.execution.common.EventStreamChangedHandler;
import com.intellij.javascript.trace.execution.common.EventStreamCommand;
import com.intellij.javascript.trace.execution.common.FileLoadedHandler;
import com.intellij.javascript.trace.execution.common.MappedSourceFile;
import com.intellij.javascript.trace.execution.common.MappedTraceVirtualFile;
import com.intellij.javascript.trace.execution.common.NewEventStreamHandler;
import com.intellij.javascript.trace.execution.common.OriginalTraceVirtualFile;
import com.intellij.javascript.trace.execution.common.RuntimeFunctionScope;
import com.intellij.javascript.trace.execution.common.RuntimeReturnStatement;
import com.intellij.javascript.trace.execution.common.RuntimeStatement;
import com.intellij.javascript.trace.execution.common.SourceFile;
import com.intellij.javascript.trace.execution.common.StackEntryBase;
import com.intellij.javascript.trace.execution.common.TraceContext;
import com.intellij.javascript.trace.execution.common.TraceLoadedHandler;
import com.intellij.javascript.trace.execution.common.TraceSavedHandler;
import com.intellij.javascript.trace.execution.common.TraceSession;
import com.intellij.javascript.trace.execution.common.TraceVirtualFile;
import com.intellij.javascript.trace.execution.evaluation.ExpressionEvaluationRequest;
import com.intellij.javascript.trace.execution.evaluation.ExpressionEvaluationResult;
import com.intellij.javascript.trace.execution.fileDependency.FileDependencyGraph;
import com.intellij.javascript.trace.execution.fileDependency.FileDependencyRequest;
import com.intellij.javascript.trace.execution.fileDependency.FileDependencyVirtualFile;
import com.intellij.javascript.trace.execution.fileDependency.FileNode;
import com.intellij.javascript.trace.execution.search.TraceSearchRequest;
import com.intellij.javascript.trace.execution.search.TraceSearchResult;
import com.intellij.javascript.trace.settings.TraceSettings;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileAdapter;
import com.intellij.openapi.vfs.VirtualFileEvent;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.openapi.vfs.VirtualFileMoveEvent;
import com.intellij.openapi.vfs.VirtualFilePropertyEvent;
import com.intellij.openapi.vfs.impl.BulkVirtualFileListenerAdapter;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.Url;
import com.intellij.util.Urls;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.Predicate;
import com.jetbrains.javascript.debugger.FileUrlMapper;

import io.socket.IOAcknowledge;
import io.socket.IOCallback;
import io.socket.SocketIO;
import io.socket.SocketIOException;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.builtInWebServer.WebServerPathToFileManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns the server process and a single backend connection. Most public requests pass through
 * runOnConnection, which turns any thrown exception into an error notification instead of
 * propagating it to the caller.
 */
public class TraceSessionImpl implements TraceSession, Disposable {
  /**
   * Created in the constructor before the connection object exists; dispose destroys the process
   * if it is still running.
   */
  private final ProcessHandler myProcessHandler;
  /**
   * Reconnects reuse this one object (close, then open), so handler lists registered on it survive
   * reconnects.
   */
  private MyBackendConnection myBackendConnection;
  private TraceRunConfiguration myConfiguration;
  private Project myProject;
  /**
   * Null when no FileUrlMapper extensions are registered; findLocalFileByUrl checks for null
   * before looping over it.
   */
  private final FileUrlMapper[] fileUrlMappers;
  /**
   * Watched by the VFS listener: edits or removal of this file are reported to the server as a
   * config change rather than as a file cache clear.
   */
  private VirtualFile myConfigFile;
  /**
   * Notified later on the UI thread by handleConnectionError, in registration order.
   */
  private List<Consumer<Exception>> myErrorHandlers = new ArrayList<Consumer<Exception>>();
  /**
   * Called by fileCached directly on the thread that delivered the server message, not through
   * invokeLater.
   */
  private List<Consumer<VirtualFile>> myTraceFileChangedHandlers = new ArrayList<Consumer<VirtualFile>>();
  private List<TraceLoadedHandler> myTraceLoadedHandlers = new ArrayList<TraceLoadedHandler>();
  private TraceSessionCache myCache = new TraceSessionCache();

  /**
   * Output text that marks the server as ready; each output chunk containing it triggers a
   * reconnect.
   */
  private static final String SERVER_STARTED = "spy-js has started";
  private static final Logger LOG = Logger.getInstance(TraceSessionImpl.class);
  private List<Runnable> mySessionStoppedHandlers = new ArrayList<Runnable>();
  /**
   * Last settings given to applySettings; kept even when the connection is absent, so getSettings
   * still returns them.
   */
  private TraceSettings myConfig;
  /**
   * Set by the first successful loadTrace acknowledgement and never set back to false in this
   * class.
   */
  private boolean myIsLoaded;

  /**
   * Order matters: the process is started first, then the connection object is built from the
   * configuration JSON, and the process listener is attached before the server can announce
   * itself.
   */
  public TraceSessionImpl(TraceRunConfiguration configuration, Project project) throws ExecutionException {
    myConfiguration = configuration;
    myProject = project;
    myProcessHandler = createTraceServerProcess();
    myBackendConnection = new MyBackendConnection(configuration.getConfigJson());
    myConfigFile = myConfiguration.getConfigFile();
    myConfiguration.configurationStarted(myProcessHandler);

    myProcessHandler.addProcessListener(new ProcessAdapter() {
      @Override
      public void onTextAvailable(ProcessEvent event, Key outputType) {
        // Output may arrive in arbitrary chunks; a chunk without text is ignored.
        String text = event.getText();
        if (text == null) {
          return;
        }
        if (text.contains(SERVER_STARTED)) {
          // Connecting only after the banner appears avoids opening the socket before the server
          // listens on the proxy port.
          reconnect();
        }
      }

      @Override
      public void processTerminated(ProcessEvent event) {
        // On process exit the socket is closed and the configuration is told it stopped, before
        // the stop handlers run later on the UI thread.
        closeConnection();
        myConfiguration.configurationStopped();
        ApplicationManager.getApplication().invokeLater(new Runnable() {
          @Override
          public void run() {
            for (Runnable handler : mySessionStoppedHandlers) {
              handler.run();
            }
          }
        });
      }
    });

    // connect(this) ties the subscription to this Disposable, so the listener is removed when the
    // session is disposed.
    ApplicationManager.getApplication().getMessageBus().connect(this).subscribe(VirtualFileManager.VFS_CHANGES, new BulkVirtualFileListenerAdapter(new VirtualFileAdapter() {
          @Override
          public void propertyChanged(@NotNull VirtualFilePropertyEvent event) {
            handleAnyFileChange(event, false);
          }

          @Override
          public void contentsChanged(@NotNull VirtualFileEvent event) {
            handleAnyFileChange(event, true);
          }

          @Override
          public void fileDeleted(@NotNull VirtualFileEvent event) {
            handleAnyFileChange(event, false);
          }

          @Override
          public void fileMoved(@NotNull VirtualFileMoveEvent event) {
            handleAnyFileChange(event, false);
          }

          // File events are only forwarded while the socket is open; changes made while
          // disconnected are dropped.
          private void handleAnyFileChange(VirtualFileEvent event, boolean contentsChanged) {
            if (!myBackendConnection.isOpen()) {
              return;
            }

            if (myConfigFile != null && myConfigFile.equals(event.getFile())) {
              // A deleted or otherwise invalid config file is reported with a null path; the
              // reload flag is true only for content changes, not renames, moves or deletes.
              myBackendConnection.updateConfigFile(event.getFile().isValid() ? event.getFile().getPath() : null, contentsChanged);
            }
            else {
              // Other files matter only if they were earlier mapped from a remote URL by
              // fileCached; the server is then asked to drop its cached copy of that URL.
              String remoteUrl = myCache.getRemoteUrlByLocalUrl(event.getFile().getUrl());
              if (remoteUrl == null) {
                return;
              }
              myBackendConnection.clearFileCache(remoteUrl);
            }
          }
        }
      )
    );

    // The extension list is read once here; an empty list becomes null so findLocalFileByUrl can
    // skip the mapper loop.
    FileUrlMapper[] extensions = FileUrlMapper.EP_NAME.getExtensions();
    //noinspection ConstantConditions
    this.fileUrlMappers = extensions.length == 0 ? null : extensions;
  }

  /**
   * Close before open so a repeated banner, for example after a server restart, replaces the old
   * socket; failures are logged as errors rather than reported to error handlers.
   */
  public void reconnect() {
    try {
      closeConnection();
      openConnection();
    }
    catch (Exception e) {
      LOG.error(e);
    }
  }

  /**
   * Returns the traced files the cache holds for one event stream.
   */
  public TraceVirtualFile[] getLoadedTracedSourceFiles(@NotNull String streamId) {
    return myCache.getTraceVirtualFilesStreamId(streamId);
  }

  public ContextMetadata getContextMetadata(@NotNull String id) {
    return myCache.getContextMetadataById(id);
  }

  /**
   * Null when the local file was never linked to a remote URL through fileCached.
   */
  @Nullable
  public String getRemoteTracedFile(@NotNull VirtualFile file) {
    return myCache.getRemoteUrlByLocalUrl(file.getUrl());
  }

  private void openConnection() throws MalformedURLException {
    myBackendConnection.open();
  }

  /**
   * Only disconnects the socket; unlike disposeConnection it does not go through Disposer.
   */
  private void closeConnection() {
    if (myBackendConnection != null) {
      myBackendConnection.close();
    }
  }

  private void disposeConnection() {
    if (myBackendConnection != null) {
      Disposer.dispose(myBackendConnection);
    }
  }

  @NotNull
  private ProcessHandler createTraceServerProcess() throws ExecutionException {
    final GeneralCommandLine commandLine = myConfiguration.createCommandLine();
    commandLine.withCharset(Charsets.UTF_8);
    Process process = commandLine.createProcess();
    final OSProcessHandler processHandler = new KillableColoredProcessHandler(process, commandLine.getCommandLineString());
    ProcessTerminatedListener.attach(processHandler);
    processHandler.setShouldDestroyProcessRecursively(true);
    return processHandler;
  }

  public ProcessHandler getProcessHandler() {
    return myProcessHandler;
  }

  /**
   * Settings are stored before the connection is used; if the socket is not open yet, applyConfig
   * queues the emit until the next open().
   */
  public void applySettings(@NotNull final TraceSettings config) {
    myConfig = config;
    runOnConnection(new Consumer<MyBackendConnection>() {
      @Override
      public void consume(MyBackendConnection backendConnection) {
        backendConnection.applyConfig(myConfig);
      }
    });
  }

  public TraceSettings getSettings() {
    return myConfig;
  }

  /**
   * Sent without an acknowledgement; nothing comes back to the caller.
   */
  public void executeInBrowser(@NotNull final EventStreamCommand command) {
    runOnConnection(new Consumer<MyBackendConnection>() {
      @Override
      public void consume(MyBackendConnection connection) {
        connection.executeInBrowser(command);
      }
    });
  }

  public void evaluateExpression(final @NotNull ExpressionEvaluationRequest request,
                                 final @NotNull Consumer<ExpressionEvaluationResult> evaluationResultConsumer) {
    runOnConnection(new Consumer<MyBackendConnection>() {
      @Override
      public void consume(MyBackendConnection connection) {
        connection.evaluateExpression(request, evaluationResultConsumer);
      }
    });
  }

  public void searchFunction(final @NotNull TraceSearchRequest request,
                             final @NotNull Consumer<TraceSearchResult> searchResultConsumer) {
    runOnConnection(new Consumer<MyBackendConnection>() {
      @Override
      public void consume(MyBackendConnection connection) {
        connection.searchFunction(request, searchResultConsumer);
      }
    });
  }

  /**
   * A cached graph that is still up to date is handed back synchronously without contacting the
   * server. A stale cached graph is attached to the request so the acknowledgement updates that
   * same object, while a missing one makes the acknowledgement create and cache a new file.
   */
  public void getFileDependencyVirtualFile(final @NotNull FileDependencyRequest request,
                                        final @NotNull Consumer<FileDependencyVirtualFile> fileDependencyGraphConsumer) {
    FileDependencyVirtualFile cachedFile = myCache.getFileDependencyVirtualFile(request);
    if (cachedFile != null && cachedFile.isUpToDate()) {
      fileDependencyGraphConsumer.consume(cachedFile);
      return;
    }
    else if (cachedFile != null) {
      request.setFileToUpdate(cachedFile);
    }

    runOnConnection(new Consumer<MyBackendConnection>() {
      @Override
      public void consume(MyBackendConnection connection) {
        connection.getFileDependencyGraph(request, fileDependencyGraphConsumer);
      }
    });
  }

  public void saveTrace(final @NotNull TraceSavedHandler onTraceSaved) {
    runOnConnection(new Consumer<MyBackendConnection>() {
      @Override
      public void consume(MyBackendConnection connection) {
        connection.saveTrace(onTraceSaved);
      }
    });
  }

  /**
   * Wraps the caller's handler so that session state is updated before anyone is notified.
   */
  public void loadTrace(final @NotNull String trace,
                        final @NotNull TraceLoadedHandler onTraceLoaded) {
    runOnConnection(new Consumer<MyBackendConnection>() {
      @Override
      public void consume(MyBackendConnection connection) {
        connection.loadTrace(trace, new TraceLoadedHandler() {
          @Override
          public void traceLoaded(@NotNull String traceId) {
            myIsLoaded = true;
            // Cached ids and mappings belong to the previous trace, so they are discarded once the
            // server confirms the load.
            myCache.clear();
            // first notify caller
            onTraceLoaded.traceLoaded(traceId);
            // then the registered handlers, later on the UI thread
            ApplicationManager.getApplication().invokeLater(new Runnable() {
              @Override
              public void run() {
                for (TraceLoadedHandler handler : myTraceLoadedHandlers) {
                  handler.traceLoaded(traceId);
                }
              }
            });
          }
        });
      }
    });
  }

  public boolean isLoaded() {
    return myIsLoaded;
  }

  @Nullable
  public StaticCodeElement getCodeElementById(@NotNull String id) {
    return myCache.getCodeElementById(id);
  }

  /**
   * Only checks that the connection object exists, not that the socket is open. Any exception from
   * the delegate, including one from emitting on a null socket, is reported through
   * handleConnectionError.
   */
  private void runOnConnection(Consumer<MyBackendConnection> delegate) {
    if (myBackendConnection != null) {
      try {
        delegate.consume(myBackendConnection);
      }
      catch (Exception e) {
        handleConnectionError(e);
      }
    }
  }

  /**
   * Streams one event's stack entries in chunks. It returns a Runnable that cancels the request,
   * and a no-op Runnable when there is nothing to cancel.
   */
  public Runnable getEvent(final @NotNull EventMetadataExtended event,
                           final @NotNull EventDataReceivingHandler progress,
                           @NotNull final EventDataReceivedHandler done) {
    if (isRunning()) {
      try {
        // The request id is the correlation id that incoming chunks must match; it is null when
        // the socket was not created.
        final String requestId = myBackendConnection.getEvent(event, progress, done);
        return new Runnable() {
          @Override
          public void run() {
            if (isRunning() && requestId != null) {
              try {
                // Marking the id cancelled first makes a still-pending instrumentation-map
                // callback or EVENT_GET acknowledgement skip its work.
                myCache.putCancelledRequestId(requestId);
                myBackendConnection.stopGettingEvent(requestId);
              }
              catch (Exception e) {
                handleConnectionError(e);
              }
            }
          }
        };
      }
      catch (Exception e) {
        this.handleConnectionError(e);
      }
    }
    else {
      // With no open connection the caller is completed immediately with an empty result instead
      // of waiting.
      done.eventDataReceived(new StackEntryBase[0]);
    }
    // Reached when not running or when the request threw; cancelling then does nothing.
    return new Runnable() {
      @Override
      public void run() {

      }
    };
  }

  public void ensureFileDataLoaded(final @NotNull String[] fileIds, final @NotNull Runnable runWhenFileDataLoaded) {
    runOnConnection(new Consumer<MyBackendConnection>() {
      @Override
      public void consume(MyBackendConnection connection) {
        connection.ensureFileDataLoaded(fileIds, runWhenFileDataLoaded);
      }
    });
  }

  /**
   * Fills in the static code of the function scope's statements that are not yet loaded, then
   * hands the traced source file to done on the UI thread.
   */
  public void getTracedSourceFile(@NotNull final RuntimeFunctionScope functionScope,
                                  @NotNull final FileLoadedHandler done,
                                  final boolean useMappedSourceIfAvailable) {
    try {
      String fileId = functionScope.getFileId();
      String streamId = functionScope.getEventMetadata().getStreamId();
      final OriginalTraceVirtualFile file = myCache.getTraceVirtualFileByIdAndStreamId(fileId, streamId);
      // Only statements not yet loaded are requested; their order here defines how fragment
      // entries are matched to them below.
      final RuntimeStatement[] statementsToLoad = ContainerUtil.findAllAsArray(functionScope.getStatements(), new Condition<RuntimeStatement>() {
        @Override
        public boolean value(RuntimeStatement runtimeStatement) {
          return !runtimeStatement.isLoaded();
        }
      });
      // Example: statements with ids 4, 7 and 9 where only 7 and 9 are unloaded give indices [7,
      // 9].
      Integer[] indices = ContainerUtil.map(statementsToLoad, new Function<RuntimeStatement, Integer>() {
        @Override
        public Integer fun(RuntimeStatement runtimeStatement) {
          return runtimeStatement.getId();
        }
      }, new Integer[0]);

      // When the file is already cached for this stream and every statement is loaded, the server
      // is not contacted.
      if (file != null && statementsToLoad.length == 0) {
        invokeFileLoaded(file, functionScope, done, useMappedSourceIfAvailable);
        return;
      }

      if (isRunning()) {
        // The file id is sent only when no cached file exists, so the server includes the source
        // text only when it is needed.
        myBackendConnection.getFragment(functionScope.getEventMetadata(), indices, file == null ? functionScope.getFileId() : null, new FragmentReceivedHandler() {
          @Override
          public void fragmentReceived(SourceFile sourceFile, final StackEntryBase[] fragment) {
            try {
              final OriginalTraceVirtualFile virtualFile = file == null ? createTraceVirtualFile(myCache, sourceFile, streamId) : file;
              // Entries are paired with statements by position: fragment[0] updates
              // statementsToLoad[0], and so on, so the server must answer in the order of the
              // requested ids.
              for (int i = 0; i < fragment.length; i++) {
                RuntimeStatement statement = statementsToLoad[i];
                StaticCodeElement element = fragment[i].getStaticCodeElement();
                statement.update(element);
                // A statement whose code lies inside a return is also linked to the scope's return
                // statement, if the scope has one.
                if (element instanceof StaticInReturn) {
                  RuntimeReturnStatement returnStatement = functionScope.getReturnStatement();
                  if (returnStatement != null) {
                    returnStatement.setInReturnStatement(statement);
                  }
                }
              }
              if (file == null) {
                // Newly built files are cached by file id and stream so the next call for the same
                // file can take the shortcut above.
                myCache.putTraceVirtualFileIdAndStreamId(sourceFile.getFileId(), streamId, virtualFile);
              }
              invokeFileLoaded(virtualFile, functionScope, done, useMappedSourceIfAvailable);
            }
            catch (Exception e) {
              handleConnectionError(e);
            }
          }
        });
      }
    }
    catch (Exception e) {
      this.handleConnectionError(e);
    }
  }

  /**
   * Builds the virtual file for a traced source together with its mapped sources. Each mapped
   * source URL is resolved locally through findLocalFileByUrl, which may yield null.
   */
  private OriginalTraceVirtualFile createTraceVirtualFile(final TraceSessionCache traceSessionCache, SourceFile sourceFile, final String streamId) {
    List<MappedSourceFile> mappedSourceFiles = sourceFile.getMappedSourceFiles();
    List<MappedTraceVirtualFile> mappedVirtualFiles = new ArrayList<MappedTraceVirtualFile>();

    for (MappedSourceFile mappedSourceFile : mappedSourceFiles) {
      mappedVirtualFiles.add(new MappedTraceVirtualFile(mappedSourceFile.getUrl(), mappedSourceFile.getSource(), findLocalFileByUrl(mappedSourceFile.getUrl()), streamId));
    }

    // The remote URL comes from the file id, and the local file from the remote URL link that
    // fileCached recorded, so a file never cached has no local counterpart.
    return new OriginalTraceVirtualFile(
      traceSessionCache.getRemoteUrlByFileId(sourceFile.getFileId()),
      sourceFile.getSource(),
      traceSessionCache.getLocalVirtualFileByRemoteUrl(traceSessionCache.getRemoteUrlByFileId(sourceFile.getFileId())),
      mappedVirtualFiles.toArray(new MappedTraceVirtualFile[mappedVirtualFiles.size()]),
      streamId
    );
  }

  /**
   * Static because it uses no session state; it always defers the handler to the UI thread, even
   * when the data was already cached.
   */
  private static void invokeFileLoaded(final OriginalTraceVirtualFile file,
                                       final RuntimeFunctionScope functionScope,
                                       final FileLoadedHandler handler,
                                       final boolean useMappedSourceIfAvailable) {
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      @Override
      public void run() {
        handler.fileLoaded(file, functionScope, useMappedSourceIfAvailable);
      }
    });
  }

  /**
   * Registered on the connection object, so it is silently dropped if no connection exists;
   * compare onTraceFileChanged, which is stored on the session itself.
   */
  public void onNewEvent(final @NotNull EventMetadataReceivedHandler done) {
    runOnConnection(new Consumer<MyBackendConnection>() {
      @Override
      public void consume(MyBackendConnection connection) {
        connection.onNewEvent(done);
      }
    });
  }

  public void onNewContext(final @NotNull NewEventStreamHandler onNewContext) {
    runOnConnection(new Consumer<MyBackendConnection>() {
      @Override
      public void consume(MyBackendConnection connection) {
        connection.onNewContext(onNewContext);
      }
    });
  }

  /**
   * Stored on the session, so registration works even when no connection exists.
   */
  public void onTraceFileChanged(final @NotNull Consumer<VirtualFile> onTraceFileChanged) {
    myTraceFileChangedHandlers.add(onTraceFileChanged);
  }

  public void onContextChanged(final @NotNull EventStreamChangedHandler onContextChanged) {
    runOnConnection(new Consumer<MyBackendConnection>() {
      @Override
      public void consume(MyBackendConnection connection) {
        connection.onContextChanged(onContextChanged);
      }
    });
  }

  public void onTraceLoaded(final @NotNull TraceLoadedHandler onTraceLoaded) {
    myTraceLoadedHandlers.add(onTraceLoaded);
  }

  public void onSessionStopped(final @NotNull Runnable onSessionStopped) {
    mySessionStoppedHandlers.add(onSessionStopped);
  }

  public void onError(final @NotNull Consumer<Exception> onError) {
    myErrorHandlers.add(onError);
  }

  /**
   * True only when the socket exists and reports itself connected; most request methods check this
   * before talking to the server.
   */
  public boolean isRunning() {
    return myBackendConnection != null && myBackendConnection.isOpen();
  }

  /**
   * Node sessions are recognised by the type of their run configuration.
   */
  public boolean isNodeJsSession() {
    return myConfiguration instanceof TraceNodeConfiguration;
  }

  /**
   * The connection is disposed first so no socket callback outlives the session; the process is
   * destroyed only if it has not already exited.
   */
  public void dispose() {
    disposeConnection();
    // Clears the TraceContext entry stored on the process handler so it no longer points at this
    // session.
    myProcessHandler.putUserData(TraceContext.KEY, null);
    if (!myProcessHandler.isProcessTerminated()) {
      myProcessHandler.destroyProcess();
    }
  }

  /**
   * Handles the server's file-cached message: a URL with a local counterpart is recorded in the
   * cache and reported to trace-file-changed handlers, and URLs that cannot be resolved are
   * ignored.
   */
  private void fileCached(String url) {
    VirtualFile file = findLocalFileByUrl(url);
    if (file == null) {
      return;
    }

    myCache.putRemoteUrlLocalVirtualFile(file, url);

    for (Consumer<VirtualFile> handler : myTraceFileChangedHandlers) {
      handler.consume(file);
    }
  }

  /**
   * Resolves a remote URL to a local file. A string with no protocol is treated as a local path;
   * otherwise each FileUrlMapper is tried in order and the first non-null result wins. If none
   * matches, the URL path is looked up through the built-in web server mapping, which may also
   * return null.
   */
  private VirtualFile findLocalFileByUrl(String url) {
    if (StringUtil.isEmpty(url)) {
      return null;
    }

    String protocol = VirtualFileManager.extractProtocol(url);
    if (StringUtil.isEmpty(protocol)) {
      return LocalFileSystem.getInstance().findFileByPath(url);
    }

    // Urls.parse may return null for a string it cannot parse, which ends the lookup.
    Url fileUrl = Urls.parse(url, false);
    if (fileUrl == null) {
      return null;
    }

    if (this.fileUrlMappers != null) {
      for (FileUrlMapper mapper : this.fileUrlMappers) {
        @SuppressWarnings("ConstantConditions")
        VirtualFile file = mapper.getFile(fileUrl, this.myProject, null);
        if (file != null) {
          return file;
        }
      }
    }

    return WebServerPathToFileManager.getInstance(this.myProject).findVirtualFile(fileUrl.getPath());
  }

  /**
   * Logs the error at warning level and notifies error handlers later on the UI thread; the lambda
   * captures the exception parameter.
   */
  private void handleConnectionError(Exception error) {
    LOG.warn(error);
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      @Override
      public void run() {
        for (Consumer<Exception> handler : myErrorHandlers) {
          handler.consume(error);
        }
      }
    });

    // Socket-level errors end the session: disposing it disposes the connection and destroys the
    // server process.
    if (error instanceof SocketIOException) {
      Disposer.dispose(this);
    }
  }

  /**
   * Socket.IO client for the trace server. The socket library calls on() for every named message,
   * which dispatches by name; request methods emit a message and continue in the acknowledgement
   * callback, usually on the socket library's thread.
   */
  private class MyBackendConnection implements IOCallback, Disposable {
    /**
     * Message names: on() matches the incoming ones (EVENT_SESSION_*, EVENT_CONTEXT_*,
     * EVENT_FILE_CACHE and EVENT_EVENT_*), and the methods below emit the rest.
     */
    private static final String SESSION_START = "session.start";
    private static final String SESSION_SAVE = "session.save";
    private static final String SESSION_LOAD = "session.load";
    private static final String CONFIG_FILE_CHANGE = "config.file.change";
    private static final String CONFIG_CHANGE = "config.change";
    private static final String BROWSER_EXECUTE = "browser.execute";
    private static final String FILE_CACHE_CLEAR = "file.cache.clear";
    private static final String FILE_DEPENDENCY_GET = "file.dependency.get";
    private static final String EVENT_GET = "event.get";
    private static final String EVENT_GET_CANCEL = "event.get.cancel";
    private static final String FRAGMENT_GET = "fragment.get";
    private static final String EXPRESSION_EVALUATE = "expression.evaluate";
    private static final String FUNCTION_SEARCH = "function.search";
    private static final String INSTRUMENTATION_MAP_GET = "source.instrumentationMap.get";
    private static final String EVENT_SESSION_NEW = "event.session.new";
    private static final String EVENT_SESSION_DISPOSE = "event.session.dispose";
    private static final String EVENT_CONTEXT_NEW = "event.context.new";
    private static final String EVENT_CONTEXT_EXPIRED = "event.context.expired";
    private static final String EVENT_CONTEXT_ACTIVE = "event.context.active";
    private static final String EVENT_CONTEXT_INTERRUPTION = "event.context.interruption";
    private static final String EVENT_FILE_CACHE = "event.file.cache";
    private static final String EVENT_EVENT_METADATA = "event.event.metadata";
    private static final String EVENT_EVENT_DATA = "event.event.data";
    private static final String EVENT_EVENT_DATA_END = "event.event.data.end";

    /**
     * Null until the first open(); methods that check it do nothing without a socket, while the
     * others emit on it directly.
     */
    private SocketIO mySocket;
    private List<NewEventStreamHandler> myNewContextAddedHandlers = new ArrayList<NewEventStreamHandler>();
    private List<EventStreamChangedHandler> myContextChangedHandlers = new ArrayList<EventStreamChangedHandler>();
    /**
     * Handlers for event metadata pushed by the server; called on the UI thread for each
     * EVENT_EVENT_METADATA message.
     */
    private List<EventMetadataReceivedHandler> myExpectedEventMetadataReceivedHandlers = new ArrayList<EventMetadataReceivedHandler>();
    /**
     * Work queued by runWhenConnectionIsOpen while the socket was not open; each open() runs the
     * queue once and empties it.
     */
    private List<Runnable> myStartDelegates = new ArrayList<Runnable>();
    /**
     * Only one event download is tracked at a time; each getEvent replaces this receiver, so
     * chunks for an earlier correlation id are ignored.
     */
    private MyEventReceiver myEventReceiver;
    /**
     * Configuration JSON from the run configuration, sent with SESSION_START whenever the server
     * announces a new session.
     */
    private JSONObject myConfig;

    private MyBackendConnection(JSONObject config) {
      myConfig = config;
    }

    /**
     * Creates a fresh socket to the loopback address on the configured proxy port, registers this
     * object as its callback, silences the socket library's java.util.logging output and then runs
     * queued start work. Any failure, including a malformed URL, goes to handleConnectionError
     * rather than out of the method.
     */
    public void open() throws MalformedURLException {
      try {
        mySocket = new SocketIO("http://127.0.0.1:" + myConfiguration.getProxyPort());
        mySocket.connect(this);
        java.util.logging.Logger.getLogger("io.socket").setLevel(Level.OFF);
        for (Runnable delegate : myStartDelegates) {
          delegate.run();
        }
        myStartDelegates.clear();
      }
      catch (Exception e) {
        handleConnectionError(e);
      }
    }

    /**
     * Connection lifecycle callbacks and unnamed messages carry nothing this class uses; all
     * traffic arrives as named events through on().
     */
    @Override
    public void onDisconnect() {

    }

    @Override
    public void onConnect() {
    }

    @Override
    public void onMessage(String message, IOAcknowledge ioAcknowledge) {
    }

    @Override
    public void onMessage(JSONObject jsonObject, IOAcknowledge ioAcknowledge) {
    }

    /**
     * Runs on the socket library's thread. Missing required fields make getString throw
     * JSONException, which the catch below reports as a connection error.
     */
    @Override
    public void on(final String eventName, IOAcknowledge ioAcknowledge, Object... objects) {
      try {
        // The first argument is the payload when it is a JSON object, otherwise an empty object is
        // used.
        final JSONObject incomingJson = getJsonObject(objects);
        if (eventName.equals(EVENT_SESSION_NEW)) {
          // The server asks for a session; the stored configuration is sent with it and the
          // acknowledgement is only logged.
          mySocket.emit(SESSION_START, new IOAcknowledge() {
            @Override
            public void ack(Object... objects) {
              LOG.info("session started");
            }
          }, myConfig);
        }
        else if (eventName.equals(EVENT_SESSION_DISPOSE)) {
          LOG.info("session disposed");
        }
        else if (eventName.equals(EVENT_CONTEXT_NEW)) {
          // Without registered handlers the message is ignored entirely, so the context metadata
          // is then not cached either.
          if (!myNewContextAddedHandlers.isEmpty()) {
            final String id = incomingJson.getString("id");
            // doc and referrer are optional and become empty strings when absent, while id and
            // agent are required.
            final String doc = incomingJson.optString("doc");
            final String agent = incomingJson.getString("agent");
            final String referrer = incomingJson.optString("referrer");
            ApplicationManager.getApplication().invokeLater(new Runnable() {
              @Override
              public void run() {
                for (NewEventStreamHandler handler : myNewContextAddedHandlers) {
                  // A ContextMetadata object is built and cached inside the loop, once per
                  // handler.
                  ContextMetadata contextMetadata = new ContextMetadata(id, doc, agent, referrer);
                  handler.newEventStreamAdded(contextMetadata);
                  myCache.putContextMetadata(contextMetadata);
                }
              }
            });
          }
        }
        else if (eventName.equals(EVENT_CONTEXT_INTERRUPTION) || eventName.equals(EVENT_CONTEXT_EXPIRED) || eventName.equals(EVENT_CONTEXT_ACTIVE)) {
          // Interruption, expiry and activation share one path; only the change type passed to the
          // handlers differs.
          if (!myContextChangedHandlers.isEmpty()) {
            final String id = incomingJson.getString("id");
            ApplicationManager.getApplication().invokeLater(new Runnable() {
              @Override
              public void run() {
                for (EventStreamChangedHandler handler : myContextChangedHandlers) {
                  handler.eventStreamChanged(id, getChangeType(eventName));
                }
              }

              // Maps the message name to a change type: EVENT_CONTEXT_INTERRUPTION gives
              // INTERRUPTED, EVENT_CONTEXT_EXPIRED gives EXPIRED, and anything else, here only
              // EVENT_CONTEXT_ACTIVE, gives ACTIVATED.
              private EventStreamChangeType getChangeType(String event) {
                return event.equals(EVENT_CONTEXT_INTERRUPTION) ? EventStreamChangeType.INTERRUPTED : (event.equals(
                  EVENT_CONTEXT_EXPIRED) ? EventStreamChangeType.EXPIRED : EventStreamChangeType.ACTIVATED);
              }
            });
          }
        }
        else if (eventName.equals(EVENT_FILE_CACHE)) {
          // The server reports a file it has cached; fileCached links it to a local file if one
          // can be found.
          fileCached(incomingJson.getString("url"));
        }
        else if (eventName.equals(EVENT_EVENT_METADATA)) {
          // Metadata of a new event is deserialized on the socket thread so the dependency graphs
          // can be marked stale before any handler runs.
          final EventMetadataExtended eventMetadata = JsonSerialization.deserializeEventMetadataExtended(incomingJson, myCache);
          FileDependencyVirtualFile appDependencyFile = myCache.getFileDependencyVirtualFile(new FileDependencyRequest(eventMetadata.getStreamId(), ""));
          FileDependencyVirtualFile eventDependencyFile = myCache.getFileDependencyVirtualFile(new FileDependencyRequest(eventMetadata.getStreamId(), "", eventMetadata.getEventId()));
          // Both the stream-wide graph and the graph for this event id are expired, so the next
          // getFileDependencyVirtualFile for either fetches again instead of reusing the cached
          // copy.
          if (appDependencyFile != null) {
            appDependencyFile.setExpired();
          }
          if (eventDependencyFile != null) {
            eventDependencyFile.setExpired();
          }
          ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
              if (!myExpectedEventMetadataReceivedHandlers.isEmpty()) {
                for (EventMetadataReceivedHandler handler : myExpectedEventMetadataReceivedHandlers) {
                  handler.eventMetadataReceived(eventMetadata);
                }
              }
            }
          });
        }
        else if (eventName.equals(EVENT_EVENT_DATA) || eventName.equals(EVENT_EVENT_DATA_END)) {
          // Every data and end message must carry a correlationId; messages not matching the
          // current receiver's request are dropped.
          final String correlationId = incomingJson.getString("correlationId");
          if (eventName.equals(EVENT_EVENT_DATA) && isExpectingEvent(correlationId)) {
            // Chunks are deserialized off the UI thread; only adding them to the receiver is
            // deferred.
            final StackEntryBase[] receivedEntries = JsonSerialization.deserializeStackBaseEntries(incomingJson, myCache);
            final int chunkId = incomingJson.getInt("chunkId");
            ApplicationManager.getApplication().invokeLater(new Runnable() {
              @Override
              public void run() {
                // Checked again on the UI thread because a newer getEvent may have replaced the
                // receiver between receiving and running.
                if (isExpectingEvent(correlationId)) {
                  myEventReceiver.addEventChunk(chunkId, receivedEntries);
                }
              }
            });
          }
          else if (eventName.equals(EVENT_EVENT_DATA_END) && isExpectingEvent(correlationId)) {
            ApplicationManager.getApplication().invokeLater(new Runnable() {
              @Override
              public void run() {
                if (isExpectingEvent(correlationId)) {
                  // The end marker is also queued through invokeLater, so it runs after the chunk
                  // additions that were queued before it.
                  myEventReceiver.finished();
                }
              }
            });
          }
        }
      }
      catch (Exception e) {
        handleConnectionError(e);
      }
    }

    private boolean isExpectingEvent(String correlationId) {
      return myEventReceiver != null && myEventReceiver.isExpectingEvent(correlationId);
    }

    /**
     * Socket-level errors go to handleConnectionError, which disposes the whole session for
     * SocketIOException.
     */
    public void onError(SocketIOException e) {
      handleConnectionError(e);
    }

    /**
     * Fallback to an empty JSONObject means optString reads return empty strings and getString
     * reads throw, instead of a cast failing.
     */
    private JSONObject getJsonObject(Object... objects) {
      return objects.length > 0 && objects[0] instanceof JSONObject ? (JSONObject)objects[0] : new JSONObject();
    }

    public void close() {
      if (mySocket != null) {
        mySocket.disconnect();
      }
    }

    /**
     * Disposal only disconnects the socket; handler lists and queued start work are kept.
     */
    public void dispose() {
      close();
    }

    /**
     * Replaces the current receiver before anything else, so even without a socket earlier chunk
     * streams stop being accepted. The request is sent only after the instrumentation maps of the
     * event's files are loaded.
     */
    public String getEvent(final @NotNull EventMetadataExtended eventMetadata,
                           final @NotNull EventDataReceivingHandler progress,
                           final @NotNull EventDataReceivedHandler done) throws JSONException {
      myEventReceiver = new MyEventReceiver(progress, done);
      if (mySocket == null) {
        return null;
      }
      // The receiver's random hex id serves as the request id and the correlationId sent to the
      // server.
      final String requestId = myEventReceiver.getRequestId();
      Runnable getEventData = new Runnable() {
        @Override
        public void run() {
          // A cancellation may arrive while the instrumentation maps are still loading; the
          // request is then never sent.
          if (myCache.isRequestCancelled(requestId)) {
            return;
          }
          try {
            JSONObject json = JsonSerialization.serializeEventMetadata(eventMetadata);
            // correlationId lets on() route the streamed chunks back to this receiver.
            json.put("compact", true);
            json.put("correlationId", requestId);
            mySocket.emit(EVENT_GET, new IOAcknowledge() {
              @Override
              public void ack(Object... objects) {
                if (myCache.isRequestCancelled(requestId)) {
                  return;
                }
                try {
                  // The acknowledgement carries the total number of stack entries, which becomes
                  // the denominator of the progress fraction.
                  myEventReceiver.setExpectedTotal(Integer.parseInt(objects[0].toString()));
                }
                catch (Exception e) {
                  handleConnectionError(e);
                }
              }
            }, json);
          }
          catch (Exception e) {
            handleConnectionError(e);
          }
        }
      };

      // With all maps already loaded, the request is sent synchronously here; otherwise it is sent
      // from the instrumentation-map acknowledgement.
      ensureFileDataLoaded(eventMetadata.getFileIds(), getEventData);

      return requestId;
    }

    /**
     * Requests instrumentation maps only for file ids not yet loaded. Example: ids [a, b, c] with
     * b already loaded sends [a, c]; after the acknowledgement all three are recorded as loaded
     * and the runnable runs on the socket thread.
     */
    public void ensureFileDataLoaded(final @NotNull String[] fileIds, final @NotNull Runnable runWhenFileDataLoaded) {
      List<String> fileIdList = Arrays.asList(fileIds);
      final JSONArray fileIdsToLoadMapFor = new JSONArray(ContainerUtil.subtract(fileIdList, Arrays.asList(myCache.getFileIdsWithLoadedInstrumentationMap())));
      if (fileIdsToLoadMapFor.length() > 0) {
        mySocket.emit(INSTRUMENTATION_MAP_GET, new IOAcknowledge() {
          @Override
          public void ack(Object... objects) {
            try {
              final JSONObject incomingJson = getJsonObject(objects);
              // This key is removed so every remaining key is a code element id.
              incomingJson.remove("functionsInFile");
              // Wraps the keys() iterator in an Iterable so the for-each loop can walk the JSON
              // keys.
              for (Object key : new Iterable() {
                @Override
                public Iterator iterator() {
                  return incomingJson.keys();
                }
              }) {
                String codeElementId = key.toString();
                // Each value is parsed into a static code element and cached under its id, which
                // getCodeElementById later reads.
                myCache.putCodeElementId(codeElementId, StaticCodeElementParser.parseCodeElement(incomingJson.getString(key.toString()), myCache));
              }
              // The whole requested list is recorded, including ids that were already loaded;
              // failures before this line leave the ids unloaded and the runnable is not run.
              myCache.addFileIdsWithLoadedInstrumentationMap(fileIdList);
              runWhenFileDataLoaded.run();
            }
            catch (Exception e) {
              handleConnectionError(e);
            }
          }
        }, fileIdsToLoadMapFor);
      }
      else {
        runWhenFileDataLoaded.run();
      }
    }

    /**
     * Requests the static code for the given statement ids; the acknowledgement carries the
     * optional source under "source" and the entries, in request order, for done.
     */
    public void getFragment(final @NotNull EventMetadata eventMetadata,
                            final @NotNull Integer[] ids,
                            final String fileId,
                            final @NotNull FragmentReceivedHandler done) throws JSONException {
      if (mySocket == null) {
        return;
      }
      JSONObject json = JsonSerialization.serializeEventMetadata(eventMetadata);
      // org.json's put removes the key when the value is null, so a cached file means no fileId is
      // sent.
      json.put("fileId", fileId);
      json.put("ids", new JSONArray(ids));
      mySocket.emit(FRAGMENT_GET, new IOAcknowledge() {
        @Override
        public void ack(Object... objects) {
          try {
            JSONObject json = getJsonObject(objects);
            SourceFile file = JsonSerialization.deserializeSourceFile(json.optJSONObject("source"));
            StackEntryBase[] entries = JsonSerialization.deserializeStackBaseEntries(json, myCache);
            done.fragmentReceived(file, entries);
          }
          catch (Exception e) {
            handleConnectionError(e);
          }
        }
      }, json);
    }

    /**
     * No connection-open check beyond the socket existing; the result consumer runs on the socket
     * thread.
     */
    private void evaluateExpression(final @NotNull ExpressionEvaluationRequest request,
                                    final Consumer<ExpressionEvaluationResult> expressionEvaluationResultConsumer) {
      if (mySocket == null) {
        return;
      }

      JSONObject json = JsonSerialization.serializeExpressionEvaluationRequest(request);
      mySocket.emit(EXPRESSION_EVALUATE, new IOAcknowledge() {
        @Override
        public void ack(Object... objects) {
          expressionEvaluationResultConsumer.consume(JsonSerialization.deserializeExpressionEvaluationResult(getJsonObject(objects)));
        }
      }, json);
    }

    public void searchFunction(final @NotNull TraceSearchRequest request,
                               final @NotNull Consumer<TraceSearchResult> searchResultConsumer) {
      if (mySocket == null) {
        return;
      }

      JSONObject json = JsonSerialization.serializeFunctionSearchRequest(request);
      mySocket.emit(FUNCTION_SEARCH, new IOAcknowledge() {
        @Override
        public void ack(Object... objects) {
          searchResultConsumer.consume(JsonSerialization.deserializeFunctionSearchResult(getJsonObject(objects)));
        }
      }, json);
    }

    /**
     * The acknowledgement either updates the stale file attached to the request in place or
     * creates, caches and returns a new file; an event-scoped request adds a filter keeping only
     * nodes used in that event.
     */
    public void getFileDependencyGraph(final @NotNull FileDependencyRequest request,
                                    final @NotNull Consumer<FileDependencyVirtualFile> fileDependencyGraphConsumer) {
      if (mySocket == null) {
        return;
      }

      JSONObject json = JsonSerialization.serializeFileDependencyRequest(request);
      mySocket.emit(FILE_DEPENDENCY_GET, new IOAcknowledge() {
        @Override
        public void ack(Object... objects) {
          FileDependencyGraph fileDependencyGraph = JsonSerialization.deserializeFileDependencyGraph(getJsonObject(objects), myCache, request.getStreamId());
          // Checked only when Java assertions are enabled.
          assert fileDependencyGraph != null;
          FileDependencyVirtualFile file = request.getFileToUpdate();
          if (file != null) {
            file.update(fileDependencyGraph);
          }
          else {
            file = new FileDependencyVirtualFile(fileDependencyGraph, request.getName());
            myCache.putFileDependencyVirtualFile(request, file);
            if (request.getEventId() != null) {
              file.addNodeFilter(new Predicate<FileNode>() {
                @Override
                public boolean apply(@Nullable FileNode fileNode) {
                  return fileNode != null && fileNode.isUsedInEvent(request.getEventId());
                }
              });
            }
          }
          // The consumer runs on the socket thread, not through invokeLater.
          fileDependencyGraphConsumer.consume(file);
        }
      }, json);
    }

    public void onNewEvent(final @NotNull EventMetadataReceivedHandler done) {
      myExpectedEventMetadataReceivedHandlers.add(done);
    }

    public void onNewContext(NewEventStreamHandler newContextAddedHandler) {
      myNewContextAddedHandlers.add(newContextAddedHandler);
    }

    public void onContextChanged(@NotNull EventStreamChangedHandler onContextChanged) {
      myContextChangedHandlers.add(onContextChanged);
    }

    /**
     * Fire-and-forget: no acknowledgement is requested.
     */
    public void clearFileCache(String url) {
      mySocket.emit(FILE_CACHE_CLEAR, url);
    }

    public void stopGettingEvent(String requestId) {
      mySocket.emit(EVENT_GET_CANCEL, requestId);
    }

    /**
     * Tells the server the config file moved, changed or vanished; with a null path org.json's put
     * drops the key, and reload is true only for content edits.
     */
    public void updateConfigFile(String path, boolean reload) {
      JSONObject json = new JSONObject();
      try {
        json.put("path", path);
        json.put("reload", reload);
      }
      catch (JSONException e) {
      }
      mySocket.emit(CONFIG_FILE_CHANGE, json);
    }

    public boolean isOpen() {
      return mySocket != null && mySocket.isConnected();
    }

    /**
     * Applies immediately when open; otherwise the emit waits in myStartDelegates for the next
     * open().
     */
    public void applyConfig(final TraceSettings config) {
      runWhenConnectionIsOpen(new Runnable() {
        @Override
        public void run() {
          mySocket.emit(CONFIG_CHANGE, JsonSerialization.serializeConfig(config));
        }
      });
    }

    public void executeInBrowser(EventStreamCommand command) {
      mySocket.emit(BROWSER_EXECUTE, JsonSerialization.serializeEventStreamCommand(command));
    }

    /**
     * The server answers with the saved file name; an empty or missing name means the handler is
     * never called.
     */
    public void saveTrace(final TraceSavedHandler saved) {
      mySocket.emit(SESSION_SAVE, new IOAcknowledge() {
        @Override
        public void ack(Object... objects) {
          try {
            JSONObject json = getJsonObject(objects);
            String file = json.optString("file");
            if (StringUtil.isEmpty(file)) {
              return;
            }
            saved.traceSaved(file);
          }
          catch (Exception e) {
            handleConnectionError(e);
          }
        }
      });
    }

    /**
     * The trace string is the message payload; the acknowledgement's id becomes an empty string
     * when missing and is passed on as is.
     */
    public void loadTrace(final String trace, final TraceLoadedHandler onTraceLoaded) {
      mySocket.emit(SESSION_LOAD, new IOAcknowledge() {
        @Override
        public void ack(Object... objects) {
          JSONObject json = getJsonObject(objects);
          String traceId = StringUtil.notNullize(json.optString("id"));
          onTraceLoaded.traceLoaded(traceId);
        }
      }, trace);
    }

    /**
     * Deferred work runs at most once, on the next successful open() call, and only if the socket
     * exists then.
     */
    private void runWhenConnectionIsOpen(Runnable delegate) {
      if (isOpen()) {
        delegate.run();
      }
      else {
        myStartDelegates.add(delegate);
      }
    }
  }

  /**
   * Collects the chunks of one event download keyed by chunk id, reports progress, and on the end
   * marker delivers the entries in chunk order. It is only touched on the UI thread through
   * invokeLater in on(), apart from setExpectedTotal, which runs in the socket acknowledgement.
   */
  private static class MyEventReceiver {
    private List<Pair<Integer, StackEntryBase[]>> myReceivedStackEntries;
    private int mySize;
    private int myTotalExpectedStackEntries;
    private String myRequestId;
    private EventDataReceivingHandler myProgress;
    private EventDataReceivedHandler myDone;

    public MyEventReceiver(@NotNull EventDataReceivingHandler progress, @NotNull EventDataReceivedHandler done) {
      myReceivedStackEntries = new ArrayList<Pair<Integer, StackEntryBase[]>>();
      myProgress = progress;
      myDone = done;
      // Random hex string built from the bits of a random double; it identifies this download as
      // its correlationId.
      myRequestId = Long.toHexString(Double.doubleToLongBits(Math.random()));
    }

    public boolean isExpectingEvent(String eventRequestId) {
      return myRequestId.equals(eventRequestId);
    }

    /**
     * Progress is the share of entries received so far. Example: an expected total of 10 with
     * chunks of 3 and then 4 entries reports 0.3, then 0.7.
     */
    public void addEventChunk(int chunkId, @NotNull StackEntryBase[] chunk) {
      mySize += chunk.length;
      myReceivedStackEntries.add(new Pair<Integer, StackEntryBase[]>(chunkId, chunk));
      myProgress.eventDataReceiving((double)mySize / myTotalExpectedStackEntries);
    }

    public String getRequestId() {
      return myRequestId;
    }

    /**
     * Progress is forced to 1.0 before delivery, then the buffers are reset so a late duplicate
     * end marker would deliver an empty result.
     */
    public void finished() {
      myProgress.eventDataReceiving(1.0);
      myDone.eventDataReceived(getEvent());
      myReceivedStackEntries.clear();
      mySize = 0;
      myTotalExpectedStackEntries = 0;
    }

    /**
     * Chunks may arrive out of order, so they are sorted by chunk id before being joined. Example:
     * chunks 2, 0 and 1 with 3, 2 and 4 entries yield 9 entries in the order 0, 1, 2.
     */
    private StackEntryBase[] getEvent() {
      Collections.sort(myReceivedStackEntries, new Comparator<Pair<Integer, StackEntryBase[]>>() {
        @Override
        public int compare(Pair<Integer, StackEntryBase[]> o1, Pair<Integer, StackEntryBase[]> o2) {
          return o1.getFirst().compareTo(o2.getFirst());
        }
      });
      List<StackEntryBase> entries = ContainerUtil.concat(myReceivedStackEntries, new Function<Pair<Integer, StackEntryBase[]>, Collection<? extends StackEntryBase>>() {
        @Override
        public Collection<StackEntryBase> fun(Pair<Integer, StackEntryBase[]> pair) {
          return Arrays.asList(pair.getSecond());
        }
      });
      return entries.toArray(new StackEntryBase[entries.size()]);
    }

    /**
     * Set from the EVENT_GET acknowledgement; until then the total stays 0.
     */
    public void setExpectedTotal(int expectedTotal) {
      this.myTotalExpectedStackEntries = expectedTotal;
    }
  }

  /**
   * Callback for getFragment: receives the source file, which is null when the server sent none,
   * and the entries in the order of the requested statement ids.
   */
  private interface FragmentReceivedHandler {
    void fragmentReceived(SourceFile sourceFile, StackEntryBase[] fragment);
  }
}
