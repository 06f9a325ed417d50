package y.layout.grouping;

import java.util.HashMap;
import java.util.HashSet;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeList;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.LayoutGraph;

/**
 * The group hierarchy of a graph, read from its grouping providers when it is constructed.
 * The top level is represented by null, which is {@link #getRoot()}.
 */
public class Grouping {
  private final HashMap parents = new HashMap();
  private final HashMap children = new HashMap();
  private final HashSet groups = new HashSet();
  private final EdgeList edges;

  /** Whether the graph has the three grouping providers. */
  public static boolean isGrouped(LayoutGraph graph) {
    return graph.getDataProvider(GroupingKeys.GROUP_DPKEY) != null
        && graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY) != null
        && graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY) != null;
  }

  /** Whether the graph is not grouped or has no group node. */
  public static boolean isFlat(LayoutGraph graph) {
    if (isGrouped(graph)) {
      DataProvider groupDP = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
      for (NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next()) {
        if (groupDP.getBool(cursor.node())) {
          return false;
        }
      }
    }
    return true;
  }

  public Grouping(LayoutGraph graph) {
    DataProvider groupDP = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    DataProvider idDP = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    DataProvider parentIdDP = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    HashMap nodesById = new HashMap();
    for (NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next()) {
      nodesById.put(idDP.get(cursor.node()), cursor.node());
      if (groupDP.getBool(cursor.node())) {
        groups.add(cursor.node());
      }
    }
    for (NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next()) {
      Object parentId = parentIdDP.get(cursor.node());
      Node parent = parentId != null ? (Node) nodesById.get(parentId) : null;
      parents.put(cursor.node(), parent);
      NodeList siblings = (NodeList) children.get(parent);
      if (siblings == null) {
        siblings = new NodeList();
        children.put(parent, siblings);
      }
      siblings.add(cursor.node());
    }
    edges = new EdgeList(graph.edges());
  }

  /** Stands for the top level of the hierarchy. */
  public Node getRoot() {
    return null;
  }

  /** The group containing the node, or the root at the top level. */
  public Node getParent(Node node) {
    return (Node) parents.get(node);
  }

  public boolean isGroupNode(Node node) {
    return groups.contains(node);
  }

  public NodeList getChildren(Node group) {
    NodeList result = (NodeList) children.get(group);
    return result != null ? result : new NodeList();
  }

  /** All nodes below the group, each parent before its children. */
  public NodeList getDescendants(Node group) {
    NodeList result = new NodeList();
    for (NodeCursor cursor = getChildren(group).nodes(); cursor.ok(); cursor.next()) {
      result.add(cursor.node());
      result.addAll(getDescendants(cursor.node()));
    }
    return result;
  }

  /** The ancestor-or-self of the node whose parent is level, or null if there is none. */
  public Node getRepresentative(Node node, Node level) {
    for (Node current = node; current != null; current = getParent(current)) {
      if (getParent(current) == level) {
        return current;
      }
    }
    return null;
  }

  /** The edges, hidden ones included, that cross the group's border inwards. */
  public EdgeList getEdgesGoingIn(Node group) {
    return getCrossingEdges(group, true);
  }

  /** The edges, hidden ones included, that cross the group's border outwards. */
  public EdgeList getEdgesGoingOut(Node group) {
    return getCrossingEdges(group, false);
  }

  private EdgeList getCrossingEdges(Node group, boolean in) {
    EdgeList result = new EdgeList();
    for (EdgeCursor cursor = edges.edges(); cursor.ok(); cursor.next()) {
      Edge edge = cursor.edge();
      Node inner = in ? edge.target() : edge.source();
      if (isInside(inner, group) && !isInside(edge.opposite(inner), group)) {
        result.add(edge);
      }
    }
    return result;
  }

  private boolean isInside(Node node, Node group) {
    for (Node current = node; current != null; current = getParent(current)) {
      if (current == group) {
        return true;
      }
    }
    return false;
  }

  public void dispose() {
    parents.clear();
    children.clear();
    groups.clear();
    edges.clear();
  }
}
