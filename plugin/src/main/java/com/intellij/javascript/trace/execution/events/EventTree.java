/*
 * Shows traced streams as a two-level Swing tree under a hidden root: one DefaultMutableTreeNode
 * per stream id wrapping an EventStreamNode, whose children wrap EventNodes. Incoming streams,
 * state changes and events update both the Swing nodes and each stream's own event list, then
 * notify the model so the view refreshes. Selection of a stream row and the items of its popup
 * menu only dispatch to the handlers registered through the add methods. Lookups and selection
 * walk the Swing children in stream insertion order, then event arrival order.
 */
package com.intellij.javascript.trace.execution.events;

import com.intellij.javascript.trace.execution.common.ContextMetadata;
import com.intellij.javascript.trace.execution.common.EventMetadataExtended;
import com.intellij.javascript.trace.execution.common.EventStreamChangeType;
import com.intellij.javascript.trace.execution.common.EventStreamCommand;
import com.intellij.javascript.trace.execution.common.SessionRunning;
import com.intellij.javascript.trace.execution.common.TraceContext;
import com.intellij.openapi.Disposable;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.ui.treeStructure.SimpleTree;
import com.intellij.util.Consumer;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The traced streams and their events. Selecting a stream shows a label (or that it was closed); a stream's
 * context menu closes its traced files or, for a page, sends it a command.
 */
public class EventTree extends SimpleTree implements Disposable {
  private final TraceContext myContext;
  private final SessionRunning mySessionRunning;
  private final boolean myIsNodeJs;
  private final DefaultMutableTreeNode myRoot = new DefaultMutableTreeNode();
  /**
   * Keyed by stream id; insertion order fixes the order of getEventNodes and which stream
   * getSelectedStreamId falls back to.
   */
  private final Map<String, DefaultMutableTreeNode> myStreams = new LinkedHashMap<>();
  /**
   * Copy-on-write lists let a handler be added while another dispatch iterates, because each
   * iteration walks a snapshot.
   */
  private final List<Runnable> myInterruptedHandlers = new CopyOnWriteArrayList<>();
  private final List<Runnable> myLabelHandlers = new CopyOnWriteArrayList<>();
  private final List<Consumer<EventStreamNode>> myCloseHandlers = new CopyOnWriteArrayList<>();
  private final List<Consumer<EventStreamCommand>> myCommandHandlers = new CopyOnWriteArrayList<>();

  public EventTree(TraceContext context, SessionRunning sessionRunning, boolean isNodeJs) {
    myContext = context;
    mySessionRunning = sessionRunning;
    myIsNodeJs = isNodeJs;
    getBuilderModel().setRoot(myRoot);
    setRootVisible(false);
    setShowsRootHandles(true);
    addTreeSelectionListener(event -> {
      SimpleNode node = getSelectedNode();
      if (node instanceof EventStreamNode) {
        // A stream counts as interrupted when its own state says so or the whole session has
        // stopped; an expired stream in a running session goes to the label handlers.
        boolean interrupted = ((EventStreamNode)node).getState() == EventStreamChangeType.INTERRUPTED || !mySessionRunning.isRunning();
        for (Runnable handler : interrupted ? myInterruptedHandlers : myLabelHandlers) {
          handler.run();
        }
      }
    });
    addMouseListener(new MouseAdapter() {
      @Override
      public void mousePressed(MouseEvent e) {
        // Both press and release are checked because Swing reports the popup trigger on press on
        // some platforms and on release on others.
        showMenu(e);
      }

      @Override
      public void mouseReleased(MouseEvent e) {
        showMenu(e);
      }
    });
  }

  private void showMenu(MouseEvent e) {
    TreePath path = getPathForLocation(e.getX(), e.getY());
    // Only a popup trigger over a stream row opens the menu; event rows and empty space are
    // ignored.
    if (!e.isPopupTrigger() || path == null || !(getNodeFor(path) instanceof EventStreamNode)) {
      return;
    }
    EventStreamNode stream = (EventStreamNode)getNodeFor(path);
    JPopupMenu menu = new JPopupMenu();
    JMenuItem close = new JMenuItem("Close Traced Files");
    // The stream is captured when the menu opens, so handlers get the row that was right-clicked
    // even if the selection changes later.
    close.addActionListener(a -> myCloseHandlers.forEach(handler -> handler.consume(stream)));
    menu.add(close);
    // Node.js processes get only the close item; pages also get a reload command for their stream
    // id.
    if (!myIsNodeJs) {
      JMenuItem reload = new JMenuItem("Reload Page");
      reload.addActionListener(a -> myCommandHandlers.forEach(handler -> handler.consume(new EventStreamCommand(stream.getStreamId(), "reload"))));
      menu.add(reload);
    }
    menu.show(this, e.getX(), e.getY());
  }

  public void addEventStreamInterruptedNodeSelectionHandler(Runnable handler) {
    myInterruptedHandlers.add(handler);
  }

  public void addEventStreamLabelNodeSelectionHandler(Runnable handler) {
    myLabelHandlers.add(handler);
  }

  public void addTraceCloseRequestedHandler(Consumer<EventStreamNode> handler) {
    myCloseHandlers.add(handler);
  }

  public void addBrowserCommandHandler(Consumer<EventStreamCommand> handler) {
    myCommandHandlers.add(handler);
  }

  private DefaultTreeModel model() {
    return getBuilderModel();
  }

  /**
   * Removes the events of every stream, and the streams too when asked; clearCache also forgets the streams'
   * event lists.
   */
  public void clear(boolean removeStreams, boolean clearCache) {
    // Events always leave the Swing tree, but the stream's own list survives unless clearCache is
    // set.
    for (DefaultMutableTreeNode stream : myStreams.values()) {
      stream.removeAllChildren();
      if (clearCache) {
        ((EventStreamNode)stream.getUserObject()).getEvents().clear();
      }
    }
    // Removing streams empties the map too, so a later event for the same id rebuilds its stream
    // from session metadata.
    if (removeStreams) {
      myStreams.clear();
      myRoot.removeAllChildren();
    }
    // A full reload is needed because the removals above bypass the model's per-node
    // notifications.
    model().reload();
  }

  public void addEventStream(ContextMetadata context) {
    // A repeated id keeps the first context and adds no second row.
    if (myStreams.containsKey(context.getId())) {
      return;
    }
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(new EventStreamNode(null, context));
    myStreams.put(context.getId(), node);
    myRoot.add(node);
    // The new node is always last, so its index is the child count minus one; the root is expanded
    // so the stream is visible even with the root hidden.
    model().nodesWereInserted(myRoot, new int[]{myRoot.getIndex(node)});
    expandPath(new TreePath(myRoot));
  }

  private void changeStream(String streamId, EventStreamChangeType state) {
    DefaultMutableTreeNode node = myStreams.get(streamId);
    // Unknown stream ids are ignored.
    if (node != null) {
      ((EventStreamNode)node.getUserObject()).setState(state);
      model().nodeChanged(node);
    }
  }

  public void interruptEventStream(String streamId) {
    changeStream(streamId, EventStreamChangeType.INTERRUPTED);
  }

  public void expireEventStream(String streamId) {
    changeStream(streamId, EventStreamChangeType.EXPIRED);
  }

  public void activateEventStream(String streamId) {
    changeStream(streamId, EventStreamChangeType.ACTIVATED);
  }

  public void eventMetadataReceived(EventMetadataExtended event) {
    DefaultMutableTreeNode streamNode = myStreams.get(event.getStreamId());
    // An event for an unseen stream creates that stream, from the session's context metadata when
    // it has some, otherwise from a placeholder built only from the stream id.
    if (streamNode == null) {
      ContextMetadata context = myContext.getTraceSession().getContextMetadata(event.getStreamId());
      addEventStream(context != null ? context : new ContextMetadata(event.getStreamId(), event.getStreamId(), "", ""));
      streamNode = myStreams.get(event.getStreamId());
    }
    EventStreamNode stream = (EventStreamNode)streamNode.getUserObject();
    EventNode eventNode = new EventNode(stream, event);
    // The event goes into both the stream's list and the Swing tree, keeping them aligned until a
    // clear without clearCache.
    stream.getEvents().add(eventNode);
    DefaultMutableTreeNode node = new DefaultMutableTreeNode(eventNode);
    streamNode.add(node);
    model().nodesWereInserted(streamNode, new int[]{streamNode.getChildCount() - 1});
    // The stream expands only on its first event, so a stream the user collapsed afterwards stays
    // collapsed.
    if (streamNode.getChildCount() == 1) {
      expandPath(new TreePath(streamNode.getPath()));
    }
  }

  /**
   * Reads the Swing children rather than the kept lists, so events cleared from the view are left
   * out.
   */
  public List<EventNode> getEventNodes() {
    List<EventNode> nodes = new ArrayList<>();
    for (DefaultMutableTreeNode stream : myStreams.values()) {
      for (int i = 0; i < stream.getChildCount(); i++) {
        nodes.add((EventNode)((DefaultMutableTreeNode)stream.getChildAt(i)).getUserObject());
      }
    }
    return nodes;
  }

  /**
   * Linear scan over every event; returns null when no event matches both ids.
   */
  public EventNode findEventNode(String streamId, String eventId) {
    for (EventNode node : getEventNodes()) {
      if (node.getEvent().getStreamId().equals(streamId) && node.getEvent().getEventId().equals(eventId)) {
        return node;
      }
    }
    return null;
  }

  /**
   * The stream of the selected node, or the first stream.
   */
  public String getSelectedStreamId() {
    SimpleNode node = getSelectedNode();
    if (node instanceof EventNode) return ((EventNode)node).getEvent().getStreamId();
    if (node instanceof EventStreamNode) return ((EventStreamNode)node).getStreamId();
    // With nothing selected, the first stream added is used; null only when there are no streams.
    return myStreams.isEmpty() ? null : myStreams.keySet().iterator().next();
  }

  public void setSelected(EventNode eventNode) {
    for (DefaultMutableTreeNode stream : myStreams.values()) {
      for (int i = 0; i < stream.getChildCount(); i++) {
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)stream.getChildAt(i);
        // Compared by identity, so only the exact node instance is found; no match leaves the
        // selection unchanged.
        if (node.getUserObject() == eventNode) {
          TreePath path = new TreePath(node.getPath());
          setSelectionPath(path);
          scrollPathToVisible(path);
          return;
        }
      }
    }
  }

  @Override
  public void dispose() {
    // Empties the map and root without a model reload.
    myStreams.clear();
    myRoot.removeAllChildren();
  }
}
