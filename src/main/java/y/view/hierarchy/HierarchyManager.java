package y.view.hierarchy;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.WeakHashMap;

import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.view.Graph2D;

/**
 * Manages a hierarchy of nested graphs: group nodes hold nodes of their own graph, folder
 * nodes hold an inner graph. Listeners are told of every change.
 */
public class HierarchyManager {
  private static final WeakHashMap managers = new WeakHashMap();

  private final Graph rootGraph;
  private final HashSet groupNodes = new HashSet();
  /** Node to the group holding it in the same graph. */
  private final HashMap groups = new HashMap();
  /** Folder node to its inner graph. */
  private final HashMap innerGraphs = new HashMap();
  /** Inner graph to its folder node. */
  private final HashMap anchors = new HashMap();
  private final ArrayList listeners = new ArrayList();

  public HierarchyManager(Graph rootGraph) {
    this.rootGraph = rootGraph;
    managers.put(rootGraph, this);
  }

  /** The manager of a root or inner graph, or null. */
  public static HierarchyManager getInstance(Graph graph) {
    return (HierarchyManager) managers.get(graph);
  }

  public Graph getRootGraph() {
    return rootGraph;
  }

  public void addHierarchyListener(HierarchyListener listener) {
    listeners.add(listener);
  }

  /** Tells the listeners of a change. */
  public void fireHierarchyEvent(int type, Object data, Graph context) {
    HierarchyEvent event = new HierarchyEvent(this, type, data, context);
    for (int i = 0; i < listeners.size(); i++) {
      ((HierarchyListener) listeners.get(i)).hierarchyChange(event);
    }
  }

  /** Begins a batch of changes; batches nest. */
  public void firePreEvent() {
    fireHierarchyEvent(HierarchyEvent.PRE_EVENT, null, null);
  }

  /** Ends a batch of changes. */
  public void firePostEvent() {
    fireHierarchyEvent(HierarchyEvent.POST_EVENT, null, null);
  }

  public boolean isNormalNode(Node node) {
    return !isGroupNode(node) && !isFolderNode(node);
  }

  public boolean isGroupNode(Node node) {
    return groupNodes.contains(node);
  }

  public boolean isFolderNode(Node node) {
    return innerGraphs.containsKey(node);
  }

  /** Creates a new group node in the graph. */
  public Node createGroupNode(Graph graph) {
    Node node = graph.createNode();
    groupNodes.add(node);
    fireHierarchyEvent(HierarchyEvent.NODE_STATE_CHANGED, node, graph);
    return node;
  }

  /** Creates a new folder node in the graph, with an empty inner graph. */
  public Node createFolderNode(Graph graph) {
    Node node = graph.createNode();
    Graph2D inner = new Graph2D();
    innerGraphs.put(node, inner);
    anchors.put(inner, node);
    managers.put(inner, this);
    fireHierarchyEvent(HierarchyEvent.NODE_STATE_CHANGED, node, graph);
    return node;
  }

  public Graph2D getInnerGraph(Node folder) {
    return (Graph2D) innerGraphs.get(folder);
  }

  /** The folder node of an inner graph, null for the root graph. */
  public Node getAnchorNode(Graph graph) {
    return (Node) anchors.get(graph);
  }

  /** Its group; else the folder node of its graph; null at the root graph's top level. */
  public Node getParentNode(Node node) {
    Node group = (Node) groups.get(node);
    return group != null ? group : getAnchorNode(node.getGraph());
  }

  /**
   * Puts the node under a group, into the inner graph of a folder, or for null at the top
   * level of the root graph. A node that changes graphs takes the nodes of its groups along.
   */
  public void setParentNode(Node node, Node parent) {
    Graph oldGraph = node.getGraph();
    Graph newGraph = parent == null ? rootGraph : isFolderNode(parent) ? getInnerGraph(parent) : parent.getGraph();
    firePreEvent();
    if (newGraph != oldGraph) {
      NodeList moved = new NodeList(node);
      for (NodeCursor nc = oldGraph.nodes(); nc.ok(); nc.next()) {
        for (Node group = (Node) groups.get(nc.node()); group != null; group = (Node) groups.get(group)) {
          if (group == node) {
            moved.add(nc.node());
            break;
          }
        }
      }
      oldGraph.moveSubGraph(moved, newGraph);
    }
    if (parent == null || isFolderNode(parent)) {
      groups.remove(node);
    } else {
      groups.put(node, parent);
    }
    fireHierarchyEvent(HierarchyEvent.NODES_MOVED, new NodeList(node), oldGraph);
    firePostEvent();
  }

  /** How many groups enclose the node in its graph. */
  public int getLocalGroupDepth(Node node) {
    int depth = 0;
    for (Node group = (Node) groups.get(node); group != null; group = (Node) groups.get(group)) {
      depth++;
    }
    return depth;
  }

  /** The innermost graph that is or encloses both graphs. */
  public Graph getNearestCommonAncestor(Graph graph1, Graph graph2) {
    HashSet ancestors = new HashSet();
    for (Graph g = graph1; g != null; g = getParentGraph(g)) {
      ancestors.add(g);
    }
    for (Graph g = graph2; g != null; g = getParentGraph(g)) {
      if (ancestors.contains(g)) {
        return g;
      }
    }
    return null;
  }

  private Graph getParentGraph(Graph graph) {
    Node anchor = getAnchorNode(graph);
    return anchor != null ? anchor.getGraph() : null;
  }

  /** The root graph, then the node's ancestors down to its parent. */
  public Object[] getTreePath(Node node) {
    ArrayList path = new ArrayList();
    for (Node parent = getParentNode(node); parent != null; parent = getParentNode(parent)) {
      path.add(0, parent);
    }
    path.add(0, rootGraph);
    return path.toArray();
  }

  /** The root graph down to the graph's anchor node. */
  public Object[] getTreePath(Graph graph) {
    return getTreePath(graph, true);
  }

  /** The root graph down to the graph's anchor node, which ends the path if withAnchor. */
  public Object[] getTreePath(Graph graph, boolean withAnchor) {
    Node anchor = getAnchorNode(graph);
    if (anchor == null) {
      return new Object[]{rootGraph};
    }
    Object[] path = getTreePath(anchor);
    if (!withAnchor) {
      return path;
    }
    Object[] result = Arrays.copyOf(path, path.length + 1);
    result[path.length] = anchor;
    return result;
  }
}
