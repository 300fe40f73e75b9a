/*
 * Builds the StackNode tree in one pass over the entries, keeping in `open` the last shown node at
 * each depth. Entries that are not a RuntimeFunctionScope are skipped. getAllNodes returns the
 * nodes in creation order, so each node's index matches its position in that array.
 */
package com.intellij.javascript.trace.execution.stack;

import com.intellij.javascript.trace.execution.code.StaticCodeElement;
import com.intellij.javascript.trace.execution.common.EventMetadataExtended;
import com.intellij.javascript.trace.execution.common.RuntimeFunctionScope;
import com.intellij.javascript.trace.execution.common.StackEntryBase;
import com.intellij.javascript.trace.settings.TraceProjectSettings;
import com.intellij.ui.treeStructure.SimpleNode;
import com.intellij.ui.treeStructure.SimpleTreeStructure;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The call tree of an event, from its calls in call order with their depths. Calls in files the filter leaves
 * out are dropped and their callees hang from the nearest shown caller. Nodes are numbered in that order.
 */
public class StackTreeStructure extends SimpleTreeStructure {
  private final EventMetadataExtended myEvent;
  private final RootNode myRoot = new RootNode();
  private final StackNode[] myAllNodes;

  public StackTreeStructure(StackEntryBase[] entries, EventMetadataExtended event, TraceProjectSettings.EventFilterState filter) {
    myEvent = event;
    List<StackNode> all = new ArrayList<>();
    StackNode[] open = new StackNode[0];
    for (StackEntryBase entry : entries) {
      if (!(entry instanceof RuntimeFunctionScope)) {
        continue;
      }
      RuntimeFunctionScope scope = (RuntimeFunctionScope)entry;
      int depth = scope.getDepth();
      // `open` grows to fit the deepest depth seen so far.
      if (open.length <= depth) {
        open = Arrays.copyOf(open, depth + 1);
      }
      // A new call at depth d ends the earlier call at d and all of its callees, even when this
      // call is filtered out. For depths 0, 1, 2, 1, the second depth-1 entry clears open[1] and
      // open[2].
      Arrays.fill(open, depth, open.length, null);
      StaticCodeElement element = scope.getStaticCodeElement();
      // The filter runs after the clearing, so a hidden call still closes its siblings' subtrees.
      // isExcluded is false for a null URL, and calls with no code element are always kept.
      if (element != null && filter.isExcluded(element.getUrl())) {
        continue;
      }
      StackNode caller = null;
      // Walks up to the nearest shown caller. For A at depth 0, B at depth 1 (excluded) and C at
      // depth 2, open[1] is null, so C hangs from A.
      for (int i = depth - 1; i >= 0 && caller == null; i--) {
        caller = open[i];
      }
      // all.size() is read before the add, so nodeIndex equals the node's position in myAllNodes.
      StackNode node = new StackNode(caller == null ? myRoot : caller, scope, all.size());
      if (caller == null) myRoot.myChildren.add(node);
      else caller.addChild(node);
      open[depth] = node;
      all.add(node);
    }
    myAllNodes = all.toArray(new StackNode[0]);
  }

  @Override
  public Object getRootElement() {
    return myRoot;
  }

  public StackNode[] getAllNodes() {
    return myAllNodes;
  }

  public EventMetadataExtended getEvent() {
    return myEvent;
  }

  private static class RootNode extends SimpleNode {
    private final List<StackNode> myChildren = new ArrayList<>();

    @Override
    public SimpleNode[] getChildren() {
      return myChildren.toArray(new SimpleNode[0]);
    }
  }
}
