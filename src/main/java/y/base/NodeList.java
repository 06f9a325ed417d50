/*
 * Keeps nodes in insertion order; firstNode gives null when the list is empty.
 */
package y.base;

/**
 * A list of nodes.
 */
public class NodeList extends YList {
  public NodeList() {
  }

  public NodeList(Node node) {
    add(node);
  }

  public NodeCursor nodes() {
    return new ArrayCursor(toArray());
  }

  public Node firstNode() {
    return (Node) first();
  }
}
