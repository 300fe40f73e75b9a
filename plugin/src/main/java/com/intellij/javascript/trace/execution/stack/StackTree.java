/*
 * A SimpleTree that shows a StackTreeStructure through a SimpleTreeBuilder and passes user actions
 * to five handler lists, which outside code fills through the add methods. A double click, Enter
 * or a menu item calls fire, which hands the selected StackNode to each handler of one list. This
 * class never calls stackNodeSelected itself; that method only relays a node to the selected-node
 * handlers. dispose releases the builder.
 */
package com.intellij.javascript.trace.execution.stack;

import com.intellij.javascript.trace.execution.common.TraceContext;
import com.intellij.openapi.Disposable;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.ui.treeStructure.SimpleTree;
import com.intellij.ui.treeStructure.SimpleTreeBuilder;
import com.intellij.util.Consumer;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The stack of the selected event. Double-click or Enter opens a call's trace; the context menu also opens its
 * mapped trace, its caller's trace at the call, or the project file. Typing searches the calls.
 */
public class StackTree extends SimpleTree implements Disposable {
  private final StackTreeStructure myStructure;
  private final TraceContext myContext;
  private final SimpleTreeBuilder myBuilder;
  /**
   * Copy-on-write lists let a handler be added while fire is iterating, without a
   * ConcurrentModificationException.
   */
  private final List<Consumer<StackNode>> myTraceRequestHandlers = new CopyOnWriteArrayList<>();
  private final List<Consumer<StackNode>> myMappedTraceRequestHandlers = new CopyOnWriteArrayList<>();
  private final List<Consumer<StackNode>> mySelectedHandlers = new CopyOnWriteArrayList<>();
  private final List<Consumer<StackNode>> myCallerTraceRequestHandlers = new CopyOnWriteArrayList<>();
  private final List<Consumer<StackNode>> mySourceRequestHandlers = new CopyOnWriteArrayList<>();

  public StackTree(StackTreeStructure structure, TraceContext context) {
    myStructure = structure;
    myContext = context;
    setRootVisible(false);
    setShowsRootHandles(true);
    myBuilder = new SimpleTreeBuilder(this, getBuilderModel(), structure, null);
    // The root has to be built before the tree has rows to expand.
    myBuilder.initRootNode();
    // getRowCount is read again on each pass, and expanding a row adds its children below it, so
    // the loop reaches and expands every nested row.
    for (int row = 0; row < getRowCount(); row++) {
      expandRow(row);
    }
    new StackTreeSearch(this, structure, myBuilder);

    JPopupMenu menu = new JPopupMenu();
    menu.add(item("Open Trace", myTraceRequestHandlers));
    menu.add(item("Open Mapped Trace", myMappedTraceRequestHandlers));
    menu.add(item("Open Caller Trace", myCallerTraceRequestHandlers));
    menu.add(item("Open Source", mySourceRequestHandlers));
    // Swing shows the menu on the platform's popup trigger, so the menu items act on whatever node
    // is selected at that moment.
    setComponentPopupMenu(menu);
    addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        // Only an exact count of 2 fires; a triple click reports 3 and opens nothing more.
        if (e.getClickCount() == 2) fire(myTraceRequestHandlers);
      }
    });
    addKeyListener(new KeyAdapter() {
      @Override
      public void keyPressed(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) fire(myTraceRequestHandlers);
      }
    });
  }

  private JMenuItem item(String text, List<Consumer<StackNode>> handlers) {
    JMenuItem item = new JMenuItem(text);
    item.addActionListener(e -> fire(handlers));
    return item;
  }

  private void fire(List<Consumer<StackNode>> handlers) {
    SimpleNode node = getSelectedNode();
    // With nothing selected, or a non-stack node selected, no handler runs.
    if (node instanceof StackNode) {
      for (Consumer<StackNode> handler : handlers) {
        handler.consume((StackNode)node);
      }
    }
  }

  public StackNode[] getAllNodes() {
    return myStructure.getAllNodes();
  }

  public void setSelected(StackNode node) {
    if (node != null) {
      // A null node leaves the current selection as it is.
      myBuilder.select(node);
    }
  }

  /**
   * Tells the selected-node handlers that the node was selected (they open its trace).
   */
  public void stackNodeSelected(StackNode node) {
    for (Consumer<StackNode> handler : mySelectedHandlers) {
      handler.consume(node);
    }
  }

  public void addStackNodeTraceRequestHandler(Consumer<StackNode> handler) {
    myTraceRequestHandlers.add(handler);
  }

  public void addStackNodeMappedTraceRequestedHandler(Consumer<StackNode> handler) {
    myMappedTraceRequestHandlers.add(handler);
  }

  public void addStackNodeSelectedHandler(Consumer<StackNode> handler) {
    mySelectedHandlers.add(handler);
  }

  public void addStackNodeCallerTraceRequestHandler(Consumer<StackNode> handler) {
    myCallerTraceRequestHandlers.add(handler);
  }

  public void addSourceRequestedHandler(Consumer<StackNode> handler) {
    mySourceRequestHandlers.add(handler);
  }

  @Override
  public void dispose() {
    myBuilder.dispose();
  }
}
