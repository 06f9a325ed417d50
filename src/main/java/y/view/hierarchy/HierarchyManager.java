package y.view.hierarchy;

import java.util.HashMap;
import java.util.HashSet;
import java.util.WeakHashMap;

import y.base.Graph;
import y.base.Node;

/**
 * Manages group nodes of a root graph: which node is a group and which group holds a node.
 */
public class HierarchyManager {
  private static final WeakHashMap managers = new WeakHashMap();

  private final Graph rootGraph;
  private final HashSet groupNodes = new HashSet();
  /** Node to the group holding it in the same graph. */
  private final HashMap groups = new HashMap();

  public HierarchyManager(Graph rootGraph) {
    this.rootGraph = rootGraph;
    managers.put(rootGraph, this);
  }

  /** The manager of the graph, or null. */
  public static HierarchyManager getInstance(Graph graph) {
    return (HierarchyManager) managers.get(graph);
  }

  public Graph getRootGraph() {
    return rootGraph;
  }

  public boolean isNormalNode(Node node) {
    return !isGroupNode(node) && !isFolderNode(node);
  }

  public boolean isGroupNode(Node node) {
    return groupNodes.contains(node);
  }

  public boolean isFolderNode(Node node) {
    return false;
  }

  /** Creates a new group node in the graph. */
  public Node createGroupNode(Graph graph) {
    Node node = graph.createNode();
    groupNodes.add(node);
    return node;
  }

  /** The group holding the node, or null at the top level. */
  public Node getParentNode(Node node) {
    return (Node) groups.get(node);
  }

  /** Puts the node into the group, or at the top level for null. */
  public void setParentNode(Node node, Node parent) {
    if (parent != null) {
      groups.put(node, parent);
    } else {
      groups.remove(node);
    }
  }

  /** How many groups enclose the node in its graph. */
  public int getLocalGroupDepth(Node node) {
    int depth = 0;
    for (Node group = (Node) groups.get(node); group != null; group = (Node) groups.get(group)) {
      depth++;
    }
    return depth;
  }
}
