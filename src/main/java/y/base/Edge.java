package y.base;

/**
 * A directed edge of a {@link Graph}.
 */
public class Edge {
  Graph graph;
  int index = -1;
  Node source;
  Node target;

  Edge(Node source, Node target) {
    this.source = source;
    this.target = target;
  }

  public Node source() {
    return source;
  }

  public Node target() {
    return target;
  }

  /** The end of this edge that is not the given node. */
  public Node opposite(Node node) {
    return node == source ? target : source;
  }

  public boolean isSelfLoop() {
    return source == target;
  }

  /** The graph this edge is visible in, null while hidden or removed. */
  public Graph getGraph() {
    return graph;
  }

  /** The position among the visible edges of its graph. */
  public int index() {
    return index;
  }
}
