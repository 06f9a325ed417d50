/*
 * Keeps edges in insertion order; each cursor walks a copy taken when it is made.
 */
package y.base;

/**
 * A list of edges.
 */
public class EdgeList extends YList {
  public EdgeList() {
  }

  public EdgeList(EdgeCursor cursor) {
    addAll(cursor);
  }

  public EdgeCursor edges() {
    return new ArrayCursor(toArray());
  }
}
