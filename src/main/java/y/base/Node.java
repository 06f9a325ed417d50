package y.base;

import java.util.ArrayList;

/**
 * A node of a {@link Graph}.
 */
public class Node {
  Graph graph;
  int index = -1;
  /** Attached edges, hidden ones included. */
  final ArrayList outList = new ArrayList();
  final ArrayList inList = new ArrayList();

  Node() {
  }

  /** The visible edges at this node; a self-loop is listed once. */
  public EdgeCursor edges() {
    ArrayList result = visible(outList);
    for (int i = 0; i < inList.size(); i++) {
      Edge e = (Edge) inList.get(i);
      if (e.graph != null && !e.isSelfLoop()) {
        result.add(e);
      }
    }
    return new ArrayCursor(result.toArray());
  }

  public EdgeCursor inEdges() {
    return new ArrayCursor(visible(inList).toArray());
  }

  public EdgeCursor outEdges() {
    return new ArrayCursor(visible(outList).toArray());
  }

  private static ArrayList visible(ArrayList edges) {
    ArrayList result = new ArrayList();
    for (int i = 0; i < edges.size(); i++) {
      if (((Edge) edges.get(i)).graph != null) {
        result.add(edges.get(i));
      }
    }
    return result;
  }

  /** The graph this node is visible in, null while hidden or removed. */
  public Graph getGraph() {
    return graph;
  }

  /** The position among the visible nodes of its graph. */
  public int index() {
    return index;
  }
}
