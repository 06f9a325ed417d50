package y.base;

/**
 * A cell of a {@link YList}.
 */
public class ListCell {
  Object info;
  ListCell succ;
  ListCell pred;

  ListCell(Object info) {
    this.info = info;
  }

  public Object getInfo() {
    return info;
  }

  /** The next cell, or null. A removed cell keeps its successor. */
  public ListCell succ() {
    return succ;
  }

  /** The previous cell, or null. */
  public ListCell pred() {
    return pred;
  }
}
