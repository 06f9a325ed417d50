package y.base;

/**
 * Cursor over a snapshot of elements, so the source may change while it is used.
 */
class ArrayCursor implements NodeCursor, EdgeCursor {
  private final Object[] elements;
  private int index;

  ArrayCursor(Object[] elements) {
    this.elements = elements;
  }

  public boolean ok() {
    return index < elements.length;
  }

  public void next() {
    index++;
  }

  public Object current() {
    return elements[index];
  }

  public Node node() {
    return (Node) elements[index];
  }

  public Edge edge() {
    return (Edge) elements[index];
  }
}
