/*
 * Shows a trace session as three linked views: an event tree on the left, and a stack tree above a
 * context tree on the right. A change in the event selection restarts a 50 ms debounce timer. When
 * the timer fires, performStackUpdate cancels any earlier request and starts a
 * MyEventGettingRequest, which fetches the event's stack entries on a background task and hands a
 * StackTreeStructure back on the UI thread to fill the stack pane. Selecting a stack frame builds
 * a StackFrameContext that drives the context tree, and file loading callbacks then open and
 * scroll editors for the traced source. The constructor only wires session callbacks, so initUI
 * must run before any selection, clearing or disposal, because those use the panes and trees it
 * creates.
 */
package com.intellij.javascript.trace.execution;

import com.intellij.execution.ExecutionManager;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.testframework.ui.SameHeightPanel;
import com.intellij.execution.ui.ConsoleView;
import com.intellij.execution.ui.RunContentDescriptor;
import com.intellij.javascript.trace.TraceBundle;
import com.intellij.javascript.trace.execution.code.CodeRange;
import com.intellij.javascript.trace.execution.common.ContextMetadata;
import com.intellij.javascript.trace.execution.common.EventDataReceivedHandler;
import com.intellij.javascript.trace.execution.common.EventDataReceivingHandler;
import com.intellij.javascript.trace.execution.common.EventMetadataExtended;
import com.intellij.javascript.trace.execution.common.EventStreamChangeType;
import com.intellij.javascript.trace.execution.common.EventStreamCommand;
import com.intellij.javascript.trace.execution.common.FileLoadedHandler;
import com.intellij.javascript.trace.execution.common.OriginalTraceVirtualFile;
import com.intellij.javascript.trace.execution.common.RuntimeFunctionScope;
import com.intellij.javascript.trace.execution.common.RuntimeStatement;
import com.intellij.javascript.trace.execution.common.SessionRunning;
import com.intellij.javascript.trace.execution.common.StackEntryBase;
import com.intellij.javascript.trace.execution.common.TraceContext;
import com.intellij.javascript.trace.execution.common.TraceSession;
import com.intellij.javascript.trace.execution.common.TraceVirtualFile;
import com.intellij.javascript.trace.execution.context.ContextTree;
import com.intellij.javascript.trace.execution.context.StackFrameContext;
import com.intellij.javascript.trace.execution.events.EventNode;
import com.intellij.javascript.trace.execution.events.EventStreamNode;
import com.intellij.javascript.trace.execution.events.EventTree;
import com.intellij.javascript.trace.execution.search.TraceNavigator;
import com.intellij.javascript.trace.execution.search.TraceSearch;
import com.intellij.javascript.trace.execution.stack.StackNode;
import com.intellij.javascript.trace.execution.stack.StackTree;
import com.intellij.javascript.trace.execution.stack.StackTreeStructure;
import com.intellij.javascript.trace.settings.TraceProjectSettings;
import com.intellij.javascript.trace.settings.TraceSettings;
import com.intellij.javascript.trace.settings.TraceSettingsManager;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.ScrollType;
import com.intellij.openapi.fileEditor.FileEditor;
import com.intellij.openapi.fileEditor.FileEditorManager;
import com.intellij.openapi.fileEditor.OpenFileDescriptor;
import com.intellij.openapi.fileEditor.TextEditor;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.Task;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Splitter;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.util.Consumer;
import com.intellij.util.Function;
import com.intellij.util.concurrency.Semaphore;
import com.intellij.util.ui.UIUtil;
import com.intellij.xdebugger.impl.evaluate.quick.common.ValueLookupManager;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TracePanel extends JPanel implements TraceContext, Disposable {
  private RunConfiguration myRunConfiguration;
  private ExecutionEnvironment myEnvironment;
  private TraceSession myTraceSession;
  private TraceConsoleProperties myProperties;
  private ConsoleView myConsole;
  private ContextTree myContextTree;
  private JScrollPane myEventsPane;
  private JScrollPane myStackPane;
  private JScrollPane myContextPane;
  /**
   * The event whose stack is on screen; it is set only when a request completes, and it is
   * combined with the selected stack node to build myContext.
   */
  private EventNode mySelectedEventNode;
  private StackFrameContext myContext;
  private EventTree myEventTree;
  private StackTree myStackTree;
  /**
   * The stack request in flight, or null; isLoadingStackTrace and the loading label timer both
   * test whether it is null.
   */
  private MyEventGettingRequest myEventGettingRequest;
  /**
   * Taken from the latest settings and copied into each new request, so a request keeps the filter
   * it started with even if settings change meanwhile.
   */
  private TraceProjectSettings.EventFilterState myActiveFilter = TraceProjectSettings.EventFilterState.NULL_FILTER;
  private static final Logger LOG = Logger.getInstance(TracePanel.class);
  /**
   * One-shot 300 ms timer that shows the loading message only if a request is still pending when
   * it fires, so fast loads never show the label.
   */
  private Timer myEventLoadingLabelTimer;
  /**
   * One-shot 50 ms debounce between an event selection change and the stack load; a new one is
   * made for each event tree.
   */
  private Timer myStackUpdateTimer;
  /**
   * The event tree node last acted on; a timer firing for an unchanged selection returns early
   * instead of reloading the stack.
   */
  private SimpleNode myLastSelectedNode;
  private TraceSettingsManager myTraceSettingsManager;
  private TraceSearch myTraceSearch;
  private TraceNavigator myTraceNavigator;
  /**
   * Stack node choice left by select; it is applied once to the next stack tree built, or called
   * with an empty array if the stack is empty, and is then reset to null.
   */
  private Function<StackNode[], StackNode> myStackNodeSelector;
  /**
   * Asks the session on every call instead of caching the flag, so the event tree always sees the
   * current running state.
   */
  private SessionRunning myIsSessionRunning = new SessionRunning() {
    public boolean isRunning() { return myTraceSession.isRunning(); }
  };

  /**
   * Stores the collaborators, creates search and navigation helpers bound to this context, and
   * hooks the session's error and stop notifications; no Swing components are built here.
   */
  public TracePanel(RunConfiguration runConfiguration,
                    final ExecutionEnvironment environment, TraceSession traceSession,
                    TraceConsoleProperties properties, ConsoleView console) {
    super(new BorderLayout(0, 1));
    myRunConfiguration = runConfiguration;
    myEnvironment = environment;
    myTraceSession = traceSession;
    myProperties = properties;
    myConsole = console;
    myTraceSearch = new TraceSearch(this);
    myTraceNavigator = new TraceNavigator(this);

    // Cancelling lets the background task and the UI callback of the pending request return
    // without output; the panes are cleared only when no stack tree is showing, so a stack that
    // has already loaded stays visible after the session ends.
    final Runnable cancelEventRetrieval = new Runnable() {
      @Override
      public void run() {
        if (myEventGettingRequest != null) {
          myEventGettingRequest.cancel();
        }
        if (myStackTree == null) {
          cleanUpStackAndContext();
        }
      }
    };

    traceSession.onError(new Consumer<Exception>() {
      @Override
      public void consume(Exception error) {
        cancelEventRetrieval.run();
      }
    });

    // The same runnable serves both the error path and the stop path.
    traceSession.onSessionStopped(cancelEventRetrieval);

    myEventLoadingLabelTimer = new Timer(300, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        if (myEventGettingRequest != null) {
          setEventLoadingMessageToStackPanel();
        }
      }
    });
    // Fires once per restart, so each new request has to arm it again.
    myEventLoadingLabelTimer.setRepeats(false);
  }

  /**
   * cleanUpContextTreeResources leaves the context pane without a view, so a fresh empty context
   * tree is installed in its place.
   */
  private void cleanUpStackAndContext() {
    cleanUpStackTreeResources();
    cleanUpContextTreeResources();
    myContextPane.setViewportView(createContextTreeView());
  }

  @Override
  public void dispose() {
    if (myEventGettingRequest != null) {
      myEventGettingRequest.cancel();
    }
    cleanUpStackTreeResources();
    cleanUpEventTreeResources();
    cleanUpContextTreeResources();
  }

  public void initUI() {
    // Builds the settings manager, panes, trees and toolbars, lays them out, and subscribes to
    // session events only at the end, once the event tree they feed exists.
    myTraceSettingsManager = new TraceSettingsManager(myRunConfiguration.getProject(), myProperties);
    myTraceSettingsManager.addSettingsConsumer(new Consumer<TraceSettings>() {
      @Override
      public void consume(TraceSettings settings) {
        // Each settings change replaces the filter that later requests will use and pushes the
        // settings to the session; real-time evaluation is only ever started here, never stopped.
        myActiveFilter = settings.getFilter();
        myTraceSession.applySettings(settings);
        if (settings.isRealtimeEvaluationEnabled()) {
          ValueLookupManager.getInstance(myRunConfiguration.getProject()).startListening();
        }
      }
    });
    myEventsPane = ScrollPaneFactory.createScrollPane();
    myEventsPane.putClientProperty(UIUtil.KEEP_BORDER_SIDES, 6);
    // Created before the toolbar, because the toolbar is given this tree.
    myEventTree = createEventsTreeView();
    myStackPane = ScrollPaneFactory.createScrollPane();
    myStackPane.putClientProperty(UIUtil.KEEP_BORDER_SIDES, 7);
    myContextPane = ScrollPaneFactory.createScrollPane();
    myContextPane.putClientProperty(UIUtil.KEEP_BORDER_SIDES, 3);
    myTraceSettingsManager.applySettings();
    EventsToolbarPanel eventsToolbarPanel = new EventsToolbarPanel(myRunConfiguration.getProject(), myProperties, this, myEventTree,
                                                                   new Runnable() {
                                                                     @Override
                                                                     public void run() {
                                                                       // The toolbar's clear action drops both the event
                                                                       // tree cache and the console output.
                                                                       TracePanel.this.clear(true, true);
                                                                     }
                                                                   }, this);
    StackToolbarPanel stackToolbarPanel = new StackToolbarPanel(this);
    final Splitter rightSplitter = new Splitter();
    rightSplitter.setFirstComponent(myStackPane);
    rightSplitter.setSecondComponent(myContextPane);
    rightSplitter.setHonorComponentsMinimumSize(false);
    // The stack pane takes 60% of the right side, and the events side takes 25% of the whole
    // width.
    rightSplitter.setProportion(0.6f);
    final JPanel rightPanel = new JPanel(new BorderLayout());
    rightPanel.add(rightSplitter, BorderLayout.CENTER);
    rightPanel.add(SameHeightPanel.wrap(stackToolbarPanel, eventsToolbarPanel), BorderLayout.NORTH);

    final JPanel leftPanel = new JPanel(new BorderLayout());
    leftPanel.add(myEventsPane, BorderLayout.CENTER);
    leftPanel.add(eventsToolbarPanel, BorderLayout.NORTH);

    final Splitter splitter = new Splitter();
    splitter.setFirstComponent(leftPanel);
    splitter.setSecondComponent(rightPanel);
    splitter.setHonorComponentsMinimumSize(false);
    splitter.setProportion(0.25f);

    add(splitter, BorderLayout.CENTER);
    myContextPane.setViewportView(createContextTreeView());
    myEventsPane.setViewportView(myEventTree);
    // Detaches the splitters from their parents and disposes them when this panel is disposed.
    Disposer.register(this, new Disposable() {
      @Override
      public void dispose() {
        rightPanel.remove(rightSplitter);
        rightSplitter.dispose();
        TracePanel.this.remove(splitter);
        splitter.dispose();
      }
    });
    myTraceSession.onNewEvent(this);
    myTraceSession.onNewContext(this);
    myTraceSession.onContextChanged(this);
  }

  /**
   * Cancelling and clearing the console happen at once; disposing the stack and context trees and
   * clearing the event tree are posted with invokeLater so they run later on the UI thread.
   */
  private void clear(boolean clearEventTreeCache, boolean clearConsole) {
    if (myEventGettingRequest != null) {
      myEventGettingRequest.cancel();
    }
    if (clearConsole) {
      myConsole.clear();
    }
    ApplicationManager.getApplication().invokeLater(new Runnable() {
      @Override
      public void run() {
        cleanUpStackAndContext();
        myEventTree.clear(false, clearEventTreeCache);
      }
    });
  }

  private EventTree createEventsTreeView() {
    // Any timer from an earlier tree is stopped, because its listener is bound to that old tree.
    final EventTree treeView = new EventTree(this, myIsSessionRunning, myTraceSession.isNodeJsSession());
    if (myStackUpdateTimer != null) {
      myStackUpdateTimer.stop();
    }
    myStackUpdateTimer = new Timer(50, new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        performStackUpdate(treeView);
      }
    });
    myStackUpdateTimer.setRepeats(false);
    treeView.addTreeSelectionListener(new TreeSelectionListener() {
      @Override
      public void valueChanged(final TreeSelectionEvent event) {
        // Every selection change restarts the 50 ms timer, so a burst of changes produces one
        // update for the last selection.
        myStackUpdateTimer.restart();
      }
    });
    treeView.addEventStreamInterruptedNodeSelectionHandler(new Runnable() {
      @Override
      public void run() {
        cleanUpStackAndContext();
        setInterruptedEventStreamMessageToStackPanel();
      }
    });
    treeView.addEventStreamLabelNodeSelectionHandler(new Runnable() {
      @Override
      public void run() {
        cleanUpStackAndContext();
        setLabelEventStreamMessageToStackPanel();
      }
    });
    // Closing an event stream also closes the editors of every traced source file loaded for that
    // stream.
    treeView.addTraceCloseRequestedHandler(new Consumer<EventStreamNode>() {
      @Override
      public void consume(EventStreamNode eventStreamNode) {
        FileEditorManager fileEditorManager = FileEditorManager.getInstance(myRunConfiguration.getProject());
        for (TraceVirtualFile file : myTraceSession.getLoadedTracedSourceFiles(eventStreamNode.getStreamId())) {
          fileEditorManager.closeFile(file);
        }
      }
    });
    treeView.addBrowserCommandHandler(new Consumer<EventStreamCommand>() {
      @Override
      public void consume(EventStreamCommand command) {
        myTraceSession.executeInBrowser(command);
      }
    });
    return treeView;
  }

  @Override
  public boolean isLoadingStackTrace() { return myEventGettingRequest != null; }

  /**
   * Runs when the debounce timer fires. A null selection also resets myLastSelectedNode to null,
   * so selecting the same node again later triggers a reload.
   */
  private void performStackUpdate(EventTree treeView) {
    final SimpleNode selectedNode = treeView.getSelectedNode();
    if (selectedNode != null && selectedNode.equals(myLastSelectedNode)) {
      return;
    } else {
      myLastSelectedNode = selectedNode;
    }
    // The old stack and context are dropped before the new request starts, so a stale stack is
    // never shown beside a new selection.
    cleanUpStackAndContext();
    if (myEventGettingRequest != null) {
      myEventGettingRequest.cancel();
      myEventGettingRequest = null;
    }
    if (selectedNode != null && selectedNode instanceof EventNode) {
      // This is restarted after the clean-up because cleanUpStackTreeResources stops this timer.
      myEventLoadingLabelTimer.restart();
      myEventGettingRequest = new MyEventGettingRequest(myRunConfiguration.getProject(), myTraceSession, myActiveFilter);
      final EventNode eventNode = (EventNode) selectedNode;
      if (!myEventGettingRequest.start(eventNode, new Consumer<StackTreeStructure>() {
        @Override
        public void consume(StackTreeStructure stackTreeStructure) {
          mySelectedEventNode = eventNode;
          // A non-empty structure becomes the new stack view; an empty one shows a message, and
          // any pending selector is given an empty array so the select caller still gets an
          // answer.
          if (stackTreeStructure.getAllNodes().length > 0) {
            myStackPane.setViewportView(myStackTree = createStackTreeView(stackTreeStructure));
          } else {
            setEmptyStackMessageToStackPanel();
            if (myStackNodeSelector != null) {
              myStackNodeSelector.fun(new StackNode[0]);
              myStackNodeSelector = null;
            }
          }
          // Marks the load as finished, so isLoadingStackTrace turns false and the loading label
          // cannot appear later.
          myEventGettingRequest = null;
          myEventLoadingLabelTimer.stop();
        }
      })) {
        // start returns false when the session is not running, so nothing is left pending.
        myEventGettingRequest = null;
      }
    } else if(myStackNodeSelector == null) {
      myTraceSearch.reset();
    }
  }

  private void setEmptyStackMessageToStackPanel() {
    setStackPanelLabel(TraceBundle.message("console.trace.events.emptyStack"));
  }

  private void setEventLoadingMessageToStackPanel() {
    setStackPanelLabel(TraceBundle.message("console.trace.events.eventIsLoading"));
  }

  /**
   * A GridBagLayout with default constraints centres the single label in the stack pane, and the
   * label gets 25 px of padding on the left and right.
   */
  private void setStackPanelLabel(String text) {
    final JPanel panel = new JPanel(new GridBagLayout());
    final JLabel label = new JLabel(text);
    label.setBorder(new EmptyBorder(0, 25, 0, 25));
    panel.add(label, new GridBagConstraints());
    myStackPane.setViewportView(panel);
  }

  private void setInterruptedEventStreamMessageToStackPanel() {
    setStackPanelLabel(TraceBundle.message("console.trace.events.eventContextInterrupted"));
  }

  private void setLabelEventStreamMessageToStackPanel() {
    setStackPanelLabel(TraceBundle.message("console.trace.events.eventContextLabel"));
  }

  private StackTree createStackTreeView(@NotNull StackTreeStructure stackTreeStructure) {
    // A debounced update pending for a newer selection survives the clean-up, so its stack still loads.
    boolean stackUpdatePending = myStackUpdateTimer != null && myStackUpdateTimer.isRunning();
    cleanUpStackTreeResources();
    if (stackUpdatePending) {
      myStackUpdateTimer.restart();
    }
    // Any pending selector picks one node from the new tree's nodes; it is used once and then
    // cleared.
    final StackTree treeView = new StackTree(stackTreeStructure, this);
    if (myStackNodeSelector != null) {
      treeView.setSelected(myStackNodeSelector.fun(treeView.getAllNodes()));
      myStackNodeSelector = null;
    }
    // The trace request handler, the mapped request handler and the selection handler differ only
    // in the mapped flag they pass: false, true, or the user's property.
    treeView.addStackNodeTraceRequestHandler(new Consumer<StackNode>() {
      @Override
      public void consume(StackNode node) {
        myTraceSession.getTracedSourceFile(node.getScope(), TracePanel.this, false);
      }
    });
    treeView.addStackNodeMappedTraceRequestedHandler(new Consumer<StackNode>() {
      @Override
      public void consume(StackNode node) {
        myTraceSession.getTracedSourceFile(node.getScope(), TracePanel.this, true);
      }
    });
    treeView.addStackNodeSelectedHandler(new Consumer<StackNode>() {
      @Override
      public void consume(StackNode node) {
        myTraceSession.getTracedSourceFile(node.getScope(), TracePanel.this,
                                           myProperties.alwaysOpenMappedTraceIfAvailable());
      }
    });
    // Opens the caller's traced source in a context built for the caller frame, and selects the
    // statement where this node's function was called; the outermost frame has no caller, so
    // nothing happens for it.
    treeView.addStackNodeCallerTraceRequestHandler(new Consumer<StackNode>() {
      @Override
      public void consume(StackNode node) {
        final StackNode caller = node.getParentStackNode();
        final RuntimeFunctionScope nodeScope = node.getScope();

        if (caller == null) {
          return;
        }

        final StackFrameContext context = StackFrameContext.create(myContext, caller);
        final RuntimeFunctionScope callerScope = caller.getScope();
        myTraceSession.getTracedSourceFile(callerScope, new FileLoadedHandler() {
          @Override
          public void fileLoaded(OriginalTraceVirtualFile file, RuntimeFunctionScope functionScope,
                                 boolean useMappedSourceIfAvailable) {
            TraceVirtualFile fileToDisplay = file.getFileToDisplay(context, useMappedSourceIfAvailable);
            fileToDisplay.setContext(context);
            openTraceFile(myRunConfiguration.getProject(), fileToDisplay, nodeScope.getCallerStatement(callerScope));
          }
        }, myProperties.alwaysOpenMappedTraceIfAvailable());

      }
    });
    // Only nodes that have a scope update the context; with auto-scroll enabled, the selection
    // also opens the trace via stackNodeSelected.
    treeView.addTreeSelectionListener(new TreeSelectionListener() {
      @Override
      public void valueChanged(TreeSelectionEvent event) {
        StackNode selectedNode = (StackNode) treeView.getSelectedNode();
        if (selectedNode != null && selectedNode.getScope() != null) {
          myContext = StackFrameContext.create(mySelectedEventNode, selectedNode);
          myContextTree.updateContext(myContext);
          if (myProperties.getAutoScrollToTrace()) {
            myStackTree.stackNodeSelected(selectedNode);
          }
        }
      }
    });
    // Opens the project's own copy of the source rather than the traced view, and scrolls to the
    // function's range. The result is dropped if the selected frame changed while the file was
    // loading or if there is no project file.
    treeView.addSourceRequestedHandler(new Consumer<StackNode>() {
      @Override
      public void consume(StackNode stackNode) {
        myTraceSession.getTracedSourceFile(stackNode.getScope(), new FileLoadedHandler() {
          @Override
          public void fileLoaded(OriginalTraceVirtualFile file, final RuntimeFunctionScope functionScope,
                                 boolean useMappedSourceIfAvailable) {
            if (!myContext.getStackFrame().equals(functionScope)) {
              return;
            }
            final TraceVirtualFile traceFile = file.getFileToDisplay(myContext, useMappedSourceIfAvailable);
            final VirtualFile localFile = traceFile.getProjectFile();
            if (localFile == null) {
              return;
            }
            openFile(myRunConfiguration.getProject(), localFile, new Consumer<Editor[]>() {
              @Override
              public void consume(Editor[] editors) {
                for (Editor editor : editors) {
                  TextRange activeRange = traceFile.getFunctionRange(editor, functionScope);
                  // EMPTY_RANGE is compared by identity, as the marker for a range that was not
                  // found.
                  if (activeRange != TextRange.EMPTY_RANGE) {
                    editor.getScrollingModel().scrollTo(getScrollPosition(editor.getDocument(), activeRange),
                                                        ScrollType.CENTER);
                  }
                }
              }
            });
          }
        }, myProperties.alwaysOpenMappedTraceIfAvailable());
      }
    });
    return treeView;
  }

  /**
   * Replaces myContextTree with a new tree each time; the previous tree must be disposed first, as
   * cleanUpStackAndContext does.
   */
  private Component createContextTreeView() {
    myContextTree = new ContextTree(myEnvironment.getProject());
    return myContextTree;
  }

  private void cleanUpEventTreeResources() {
    myEventsPane.setViewportView(null);
    if (myEventTree != null) {
      Disposer.dispose(myEventTree);
    }
  }

  /**
   * Besides dropping the stack view, this stops both timers, which is why createStackTreeView
   * restarts a pending debounce and performStackUpdate restarts the loading label timer.
   */
  private void cleanUpStackTreeResources() {
    myStackPane.setViewportView(null);
    if (myStackTree != null) {
      Disposer.dispose(myStackTree);
    }
    if (myEventLoadingLabelTimer != null) {
      myEventLoadingLabelTimer.stop();
    }
    if (myStackUpdateTimer != null) {
      myStackUpdateTimer.stop();
    }
    myStackTree = null;
  }

  private void cleanUpContextTreeResources() {
    myContextPane.setViewportView(null);
    Disposer.dispose(myContextTree);
  }

  @Override
  public void newEventStreamAdded(@NotNull ContextMetadata context) {
    if (myEventTree != null) {
      myEventTree.addEventStream(context);
    }
  }

  /**
   * Maps each change type to the matching event tree call; any other change value is ignored.
   */
  @Override
  public void eventStreamChanged(@NotNull String streamId, @NotNull EventStreamChangeType change) {
    if (myEventTree != null) {
      if (change == EventStreamChangeType.INTERRUPTED) {
        myEventTree.interruptEventStream(streamId);
      }
      if (change == EventStreamChangeType.EXPIRED) {
        myEventTree.expireEventStream(streamId);
      }
      if (change == EventStreamChangeType.ACTIVATED) {
        myEventTree.activateEventStream(streamId);
      }
    }
  }

  @Override
  public void eventMetadataReceived(EventMetadataExtended metadata) {
    if (myEventTree != null) {
      myEventTree.eventMetadataReceived(metadata);
      // The navigator cache is reset on every new event so that navigation takes newly arrived
      // events into account.
      myTraceNavigator.resetCache();
    }
  }

  @Override
  public void fileLoaded(OriginalTraceVirtualFile file, RuntimeFunctionScope functionScope, boolean useMappedSourceIfAvailable) {
    if (!myContext.getStackFrame().equals(functionScope)) {
      return;
    }
    TraceVirtualFile fileToDisplay = file.getFileToDisplay(myContext, useMappedSourceIfAvailable);
    fileToDisplay.setContext(myContext);
    openTraceFile(myRunConfiguration.getProject(), fileToDisplay, null);
  }

  /**
   * For each editor, selects and centres the statement's range when one is given and found;
   * otherwise it clears the selection and centres the approximate range of the current scope.
   */
  private static void openTraceFile(@NotNull final Project project, @NotNull final TraceVirtualFile file,
                                    @Nullable final RuntimeStatement elementToSelect) {
    openFile(project, file, new Consumer<Editor[]>() {
      @Override
      public void consume(Editor[] editors) {
        for (Editor editor : editors) {
          if (elementToSelect != null) {
            TextRange selectRange = file.getStatementRange(editor,
                                                           file.getCurrentContext().getStackFrame(), elementToSelect.getCodeElement());
            if (selectRange != TextRange.EMPTY_RANGE) {
              editor.getSelectionModel().setSelection(selectRange.getStartOffset(), selectRange.getEndOffset());
              editor.getScrollingModel().scrollTo(getScrollPosition(editor.getDocument(), selectRange), ScrollType.CENTER);
              continue;
            }
          }
          editor.getSelectionModel().removeSelection();
          TextRange activeRange = file.getCurrentScopeApproxRange(editor);
          if (activeRange != TextRange.EMPTY_RANGE) {
            editor.getScrollingModel().scrollTo(getScrollPosition(editor.getDocument(), activeRange), ScrollType.CENTER);
          }
        }
      }
    });
  }

  @NotNull
  private static CodeRange getCodeRange(@NotNull Document document, @NotNull TextRange range) {
    final int startOffset = range.getStartOffset();
    final int endOffset = range.getEndOffset();
    final int startLine = document.getLineNumber(startOffset);
    final int startColumn = startOffset - document.getLineStartOffset(startLine);
    final int endLine = document.getLineNumber(endOffset);
    final int endColumn = endOffset - document.getLineStartOffset(endLine);
    return new CodeRange(startLine, endLine, startColumn, endColumn);
  }

  @NotNull
  private static LogicalPosition getScrollPosition(@NotNull Document document, @NotNull TextRange textRange) {
    return getScrollPosition(getCodeRange(document, textRange));
  }

  @NotNull
  private static LogicalPosition getScrollPosition(@NotNull CodeRange range) {
    return range.getRowStart() == range.getRowEnd() ?
      new LogicalPosition(range.getRowStart(), Math.min(range.getColStart() + 120, range.getColEnd())) :
      new LogicalPosition(range.getRowStart(), range.getColStart());
  }

  /**
   * Opens the file without requesting focus, applies the same descriptor to every editor of the
   * file, and passes those editors on. Any exception from the consumer is logged as a warning, so
   * a failed scroll does not reach the caller.
   */
  private static void openFile(@NotNull Project project, @NotNull VirtualFile file,
                               @NotNull final Consumer<Editor[]> openedEditorsConsumer) {
    final OpenFileDescriptor openFileDescriptor = new OpenFileDescriptor(project, file);
    openFileDescriptor.navigate(false);
    FileEditor[] editors = FileEditorManager.getInstance(project).getAllEditors(file);
    ArrayList<Editor> openedEditors = new ArrayList<Editor>();
    if (editors.length > 0) {
      for (FileEditor editor : editors) {
        TextEditor textEditor = (TextEditor) editor;
        openFileDescriptor.navigateIn(textEditor.getEditor());
        openedEditors.add(textEditor.getEditor());
      }
    }
    try {
      openedEditorsConsumer.consume(openedEditors.toArray(new Editor[openedEditors.size()]));
    } catch (Exception ex) {
      LOG.warn(ex);
    }
  }

  @NotNull
  @Override
  public TraceSession getTraceSession() {
    return myTraceSession;
  }

  @Override
  @NotNull
  public TraceSearch getTraceSearch() {
    return myTraceSearch;
  }

  @NotNull
  @Override
  public TraceNavigator getTraceNavigator() {
    return myTraceNavigator;
  }

  @NotNull
  @Override
  public TraceSettingsManager getTraceSettingsManager() {
    return myTraceSettingsManager;
  }

  @Override
  public void select(@NotNull EventNode eventNode, @NotNull Function<StackNode[], StackNode> stackNodeSelector) {
    if (myEventTree != null) {
      if (myLastSelectedNode == eventNode && myStackTree != null) {
        this.myStackTree.setSelected(stackNodeSelector.fun(myStackTree.getAllNodes()));
      } else {
        myStackNodeSelector = stackNodeSelector;
        this.myEventTree.setSelected(eventNode);
      }
    }
  }

  @Nullable
  @Override
  public StackTree getCurrentStackTree() {
    return myStackTree;
  }

  @Nullable
  @Override
  public EventTree getCurrentEventTree() {
    return myEventTree;
  }

  @NotNull
  @Override
  public Project getProject() {
    return myProperties.getProject();
  }

  @Override
  public void activateToolWindow() {
    ExecutionManager executionManager = ExecutionManager.getInstance(myEnvironment.getProject());
    RunContentDescriptor contentDescriptor = myEnvironment.getContentToReuse();
    executionManager.getContentManager().toFrontRunContent(DefaultRunExecutor.getRunExecutorInstance(), contentDescriptor);
  }

  /**
   * Fetches one event's stack across three threads. start asks the session for the event data and
   * launches a background task that waits on the semaphore until eventDataReceived or cancel
   * releases it. The task then builds the structure off the UI thread and posts it to the UI
   * thread. The volatile myIsCancelled flag is checked at each stage, so a cancel at any point
   * suppresses the callback.
   */
  private static class MyEventGettingRequest implements EventDataReceivingHandler, EventDataReceivedHandler {
    private Project myProject;
    private TraceSession mySession;
    private TraceProjectSettings.EventFilterState myActiveFilter = TraceProjectSettings.EventFilterState.NULL_FILTER;

    private ProgressIndicator myEventPreparingIndicator;
    private final Semaphore myEventPreparingLock = new Semaphore();
    /**
     * Starts as a no-op, so cancel is harmless before start has stored the session's real cancel
     * action.
     */
    private Runnable myCancelDelegate = new Runnable() {
      public void run() {
      }
    };
    /**
     * Holds the received entries until the background task turns them into a structure.
     */
    private StackEntryBase[] myEntries = new StackEntryBase[0];
    private volatile boolean myIsCancelled;

    public MyEventGettingRequest(@NotNull Project project, @NotNull TraceSession session,
                                 @NotNull TraceProjectSettings.EventFilterState activeFilter) {
      myProject = project;
      mySession = session;
      myActiveFilter = activeFilter;
    }

    /**
     * The flag is set before the lock is released, so the woken task sees the cancellation and
     * returns without building a structure.
     */
    public void cancel() {
      myCancelDelegate.run();
      myIsCancelled = true;
      myEventPreparingLock.up();
    }

    /**
     * Returns false with no side effects when the session is not running; the caller must then
     * discard this request.
     */
    public boolean start(final EventNode eventNode, final Consumer<StackTreeStructure> requestFinished) {
      if (!mySession.isRunning()) {
        return false;
      }
      // The lock is taken before getEvent, so data that arrives before the task starts waiting
      // still releases it.
      myEventPreparingLock.down();
      myCancelDelegate = mySession.getEvent(eventNode.getEvent(),
                                            this,
                                            this);
      ProgressManager.getInstance().run(new Task.Backgroundable(myProject, TraceBundle.message("console.trace.stack.loading"),
                                                                false) {
        public void run(@NotNull ProgressIndicator indicator) {
          // Covers a cancel that lands before the background task begins.
          if (myIsCancelled) {
            return;
          }
          myEventPreparingIndicator = indicator;
          myEventPreparingIndicator.setFraction(0.0);
          // released by eventDataReceived or cancel
          myEventPreparingLock.waitFor();

          if (myIsCancelled) {
            return;
          }

          // The entries are dropped once the structure holds them, so the array is not kept alive
          // by this request.
          final StackTreeStructure stackTreeStructure = new StackTreeStructure(myEntries, eventNode.getEvent(), myActiveFilter);
          myEntries = null;
          myEventPreparingIndicator.setFraction(1.0);

          ApplicationManager.getApplication().invokeLater(new Runnable() {
            public void run() {
              // A cancel between building the structure and this UI run still stops delivery to
              // the panel.
              if (myIsCancelled) {
                return;
              }
              requestFinished.consume(stackTreeStructure);
            }
          });
        }
      });
      return true;
    }

    @Override
    public void eventDataReceiving(double progress) {
      if (myIsCancelled) {
        return;
      }
      if (myEventPreparingIndicator != null) {
        myEventPreparingIndicator.setFraction(progress);
      }
    }

    @Override
    public void eventDataReceived(StackEntryBase[] stackEntries) {
      if (myIsCancelled) {
        return;
      }
      myEntries = stackEntries;
      myEventPreparingLock.up();
    }
  }
}
