package y.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * A directed graph whose nodes and edges can be hidden and shown again.
 * Hidden elements keep their attachments and map values.
 */
public class Graph {
  private final ArrayList nodes = new ArrayList();
  private final ArrayList edges = new ArrayList();
  private final HashMap dataProviders = new HashMap();

  public Node createNode() {
    Node node = new Node();
    unhide(node);
    return node;
  }

  public Edge createEdge(Node source, Node target) {
    Edge edge = new Edge(source, target);
    source.outList.add(edge);
    target.inList.add(edge);
    unhide(edge);
    return edge;
  }

  /** Removes the node together with all its edges. */
  public void removeNode(Node node) {
    ArrayList attached = new ArrayList(node.outList);
    attached.addAll(node.inList);
    for (int i = 0; i < attached.size(); i++) {
      removeEdge((Edge) attached.get(i));
    }
    hide(node);
  }

  private void removeEdge(Edge edge) {
    hide(edge);
    edge.source.outList.remove(edge);
    edge.target.inList.remove(edge);
  }

  /**
   * Moves the nodes and the edges among them into the target graph. Edges from them to nodes
   * left behind are removed.
   */
  public void moveSubGraph(NodeList subGraph, Graph target) {
    HashSet moved = new HashSet(subGraph);
    EdgeList inner = new EdgeList();
    for (NodeCursor nc = subGraph.nodes(); nc.ok(); nc.next()) {
      for (EdgeCursor ec = nc.node().edges(); ec.ok(); ec.next()) {
        if (!moved.contains(ec.edge().opposite(nc.node()))) {
          removeEdge(ec.edge());
        } else if (ec.edge().source() == nc.node()) {
          inner.add(ec.edge());
        }
      }
    }
    for (NodeCursor nc = subGraph.nodes(); nc.ok(); nc.next()) {
      hide(nc.node());
      target.unhide(nc.node());
    }
    for (EdgeCursor ec = inner.edges(); ec.ok(); ec.next()) {
      target.unhide(ec.edge());
    }
  }

  /** Hides the node and its visible edges. */
  public void hide(Node node) {
    for (EdgeCursor cursor = node.edges(); cursor.ok(); cursor.next()) {
      hide(cursor.edge());
    }
    if (node.graph == this) {
      nodes.remove(node.index);
      for (int i = node.index; i < nodes.size(); i++) {
        ((Node) nodes.get(i)).index = i;
      }
      node.graph = null;
      node.index = -1;
    }
  }

  public void hide(Edge edge) {
    if (edge.graph == this) {
      edges.remove(edge.index);
      for (int i = edge.index; i < edges.size(); i++) {
        ((Edge) edges.get(i)).index = i;
      }
      edge.graph = null;
      edge.index = -1;
    }
  }

  /** Shows the node alone, without its edges. */
  public void unhide(Node node) {
    if (node.graph == null) {
      node.graph = this;
      node.index = nodes.size();
      nodes.add(node);
    }
  }

  public void unhide(Edge edge) {
    if (edge.graph == null) {
      edge.graph = this;
      edge.index = edges.size();
      edges.add(edge);
    }
  }

  public boolean contains(Node node) {
    return node.graph == this;
  }

  public boolean contains(Edge edge) {
    return edge.graph == this;
  }

  /** Connects the edge, hidden or not, to new ends. */
  public void changeEdge(Edge edge, Node source, Node target) {
    edge.source.outList.remove(edge);
    edge.target.inList.remove(edge);
    edge.source = source;
    edge.target = target;
    source.outList.add(edge);
    target.inList.add(edge);
  }

  public NodeCursor nodes() {
    return new ArrayCursor(nodes.toArray());
  }

  public EdgeCursor edges() {
    return new ArrayCursor(edges.toArray());
  }

  /** The number of visible nodes. */
  public int N() {
    return nodes.size();
  }

  /** The number of visible edges. */
  public int E() {
    return edges.size();
  }

  public NodeMap createNodeMap() {
    return new HashMapProvider();
  }

  public EdgeMap createEdgeMap() {
    return new HashMapProvider();
  }

  /** Maps hold no resources of the graph, so any map is accepted. */
  public void disposeNodeMap(NodeMap map) {
  }

  public void disposeEdgeMap(EdgeMap map) {
  }

  /** Registers the provider under the key; a null provider leaves none. */
  public void addDataProvider(Object key, DataProvider provider) {
    if (provider == null) {
      dataProviders.remove(key);
    } else {
      dataProviders.put(key, provider);
    }
  }

  public DataProvider getDataProvider(Object key) {
    return (DataProvider) dataProviders.get(key);
  }

  public void removeDataProvider(Object key) {
    dataProviders.remove(key);
  }

  static class HashMapProvider implements NodeMap, EdgeMap {
    private final HashMap values = new HashMap();

    public Object get(Object key) {
      return values.get(key);
    }

    public boolean getBool(Object key) {
      return Boolean.TRUE.equals(values.get(key));
    }

    public void set(Object key, Object value) {
      values.put(key, value);
    }

    public void setBool(Object key, boolean value) {
      values.put(key, Boolean.valueOf(value));
    }
  }
}
