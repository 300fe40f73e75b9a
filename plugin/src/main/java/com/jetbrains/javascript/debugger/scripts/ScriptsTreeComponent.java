/*
 * Builds the non-closeable "Scripts" tab of a JavaScript debug session: a tree over the
 * ScriptManager's root FileInfo, plus a context menu of script actions.
 * ScriptsRunnerContentProvider is the entry point: it creates the component for a debug process,
 * places the scroll pane in a layout Content, and ties the tree builder's disposal to that
 * content. The tree reads its nodes through ScriptsTreeStructure, whose root node is built once.
 * It rebuilds from that root each time the ScriptManager's debounced listeners fire. Each menu
 * action receives this component and calls getSelectedNode to find the FileNode it acts on.
 */
package com.jetbrains.javascript.debugger.scripts;

import com.intellij.execution.ui.RunnerLayoutUi;
import com.intellij.execution.ui.layout.PlaceInGrid;
import com.intellij.ide.browsers.BrowsersConfiguration;
import com.intellij.ide.browsers.WebBrowser;
import com.intellij.javascript.debugger.RemoteDebuggingFileFinder;
import com.intellij.javascript.debugger.execution.JavaScriptDebugConfiguration;
import com.intellij.javascript.debugger.JavaScriptDebugProcess;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.openapi.actionSystem.ActionGroup;
import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.DefaultActionGroup;
import com.intellij.openapi.util.Disposer;
import com.intellij.ui.PopupHandler;
import com.intellij.ui.ScrollPaneFactory;
import com.intellij.ui.content.Content;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.ui.treeStructure.SimpleTree;
import com.intellij.ui.treeStructure.SimpleTreeBuilder;
import com.intellij.ui.treeStructure.SimpleTreeStructure;
import com.intellij.ui.treeStructure.WeightBasedComparator;
import com.jetbrains.javascript.debugger.RunnerContentProvider;
import com.jetbrains.javascript.debugger.scripts.actions.OpenActualScriptSourceAction;
import com.jetbrains.javascript.debugger.scripts.actions.OpenScriptSourceAction;
import com.jetbrains.javascript.debugger.scripts.actions.SetLocalPathForScriptAction;
import com.jetbrains.javascript.debugger.scripts.actions.VisualizeScriptSourcemap;

import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ScriptsTreeComponent {
  private static final String CONTENT_ID = "SCRIPTS_CONTENT";

  private final SimpleTree tree;
  private final SimpleTreeBuilder treeBuilder;
  private final JComponent mainComponent;

  private final JavaScriptDebugProcess<?> debugProcess;

  /**
   * Private: instances are created only by ScriptsRunnerContentProvider.
   */
  private ScriptsTreeComponent(final ScriptManager scriptManager) {
    debugProcess = scriptManager.getDebugProcess();

    tree = new SimpleTree();
    // The root node is hidden, so group folders and top-level scripts show as the first level;
    // root handles keep them expandable.
    tree.setRootVisible(false);
    tree.setShowsRootHandles(true);

    // Siblings are ordered by node weight, which is how the group folders' weights from
    // ScriptManager take effect.
    treeBuilder = new SimpleTreeBuilder(tree, tree.getBuilderModel(), new ScriptsTreeStructure(scriptManager),
                                        new WeightBasedComparator(true));
    treeBuilder.initRootNode();


    // The manager invokes this on the Swing thread after its 500 ms alarm, so the whole tree is
    // refreshed once per burst of script changes.
    scriptManager.addListener(new Runnable() {
      @Override
      public void run() {
        treeBuilder.updateFromRoot(true);
      }
    });

    mainComponent = ScrollPaneFactory.createScrollPane(tree);

    // The menu is built once, here, so the conditions in createPopupGroup are checked only when
    // the component is constructed.
    PopupHandler.installUnknownPopupHandler(tree, createPopupGroup(), ActionManager.getInstance());
  }

  public JComponent getMainComponent() {
    return mainComponent;
  }

  public JavaScriptDebugProcess<?> getDebugProcess() {
    return debugProcess;
  }

  /**
   * The open-source action is always present. Setting a local path is offered only for a
   * JavaScriptDebugConfiguration whose finder delegates to RemoteDebuggingFileFinder. The
   * actual-source and source-map actions are added only when the browser is unknown (null) or
   * belongs to the Chrome family.
   */
  private ActionGroup createPopupGroup() {
    DefaultActionGroup actionGroup = new DefaultActionGroup();
    actionGroup.add(new OpenScriptSourceAction(this));

    JavaScriptDebugProcess debugProcess = getDebugProcess();
    if (debugProcess.getSession().getRunProfile() instanceof JavaScriptDebugConfiguration &&
        debugProcess.getFinder().getDelegate() instanceof RemoteDebuggingFileFinder) {
      actionGroup.add(new SetLocalPathForScriptAction(this));
    }

    WebBrowser webBrowser = debugProcess.getConnection().getBrowser();
    if (webBrowser == null || webBrowser.getFamily() == BrowsersConfiguration.BrowserFamily.CHROME) {
      actionGroup.add(new OpenActualScriptSourceAction(this));
      actionGroup.add(new VisualizeScriptSourcemap(this));
    }
    return actionGroup;
  }

  /**
   * Returns null when nothing is selected or when the selected node is not a FileNode.
   */
  @Nullable
  public FileNode getSelectedNode() {
    SimpleNode selectedNode = tree.getSelectedNode();
    return selectedNode instanceof FileNode ? ((FileNode)selectedNode) : null;
  }

  static class ScriptsRunnerContentProvider implements RunnerContentProvider {
    @Override
    public void registerContent(@NotNull RunnerLayoutUi layoutUi, @NotNull JavaScriptDebugProcess<?> debugProcess, @NotNull AtomicInteger tabIdCounter) {
      // Each call builds a new tree component for the given process; incrementAndGet gives its tab
      // a fresh id.
      ScriptsTreeComponent treeComponent = new ScriptsTreeComponent(debugProcess.getScriptManager());
      Content content = layoutUi.createContent(CONTENT_ID, treeComponent.mainComponent, "Scripts",
                                               JavaScriptFileType.INSTANCE.getIcon(), treeComponent.mainComponent);
      content.setCloseable(false);
      // Disposing the content also disposes the tree builder.
      Disposer.register(content, treeComponent.treeBuilder);
      layoutUi.addContent(content, tabIdCounter.incrementAndGet(), PlaceInGrid.bottom, false);
    }
  }

  private static class ScriptsTreeStructure extends SimpleTreeStructure {
    private RootScriptsNode myRootNode;

    private final ScriptManager myScriptManager;

    public ScriptsTreeStructure(ScriptManager scriptManager) {
      myScriptManager = scriptManager;
    }

    @Override
    public Object getRootElement() {
      // Created lazily and cached, so the builder always gets the same root instance; it has no
      // parent node, hence null.
      if (myRootNode == null) {
        myRootNode = new RootScriptsNode(myScriptManager.getDebugProcess(), myScriptManager.getRootFileInfo(), null);
      }

      return myRootNode;
    }
  }
}
