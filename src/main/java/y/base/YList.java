/*
 * Keeps elements in cells linked both ways, with first, last and a size counter that each add and
 * unlink update together. Cursors and iterators walk an array copied from the cells, so the list
 * may change while one is in use.
 */
package y.base;

import java.util.AbstractCollection;
import java.util.Arrays;
import java.util.Iterator;

/**
 * A doubly linked list.
 */
public class YList extends AbstractCollection {
  private ListCell first;
  private ListCell last;
  private int size;

  public YList() {
  }

  public boolean add(Object o) {
    ListCell cell = new ListCell(o);
    cell.pred = last;
    // On an empty list the new cell becomes first as well as last.
    if (last == null) {
      first = cell;
    } else {
      last.succ = cell;
    }
    last = cell;
    size++;
    return true;
  }

  /** Appends every element of the cursor. */
  public void addAll(YCursor cursor) {
    for (; cursor.ok(); cursor.next()) {
      add(cursor.current());
    }
  }

  /** Removes the first cell holding an element equal to o. */
  public boolean remove(Object o) {
    // Matches by equals, with null matching a null element; later equal elements stay.
    for (ListCell cell = first; cell != null; cell = cell.succ) {
      if (o == null ? cell.info == null : o.equals(cell.info)) {
        removeCell(cell);
        return true;
      }
    }
    return false;
  }

  /** Unlinks the cell; the cell keeps its successor. */
  public void removeCell(ListCell cell) {
    if (cell.pred != null) {
      cell.pred.succ = cell.succ;
    } else {
      first = cell.succ;
    }
    if (cell.succ != null) {
      cell.succ.pred = cell.pred;
    } else {
      last = cell.pred;
    }
    size--;
  }

  public Object first() {
    return first != null ? first.info : null;
  }

  public Object last() {
    return last != null ? last.info : null;
  }

  public ListCell firstCell() {
    return first;
  }

  public ListCell lastCell() {
    return last;
  }

  /** A cursor over the current elements. */
  public YCursor cursor() {
    return new ArrayCursor(toArray());
  }

  public int size() {
    return size;
  }

  public void clear() {
    // Only the ends and the count are reset; the old cells stay linked among themselves.
    first = last = null;
    size = 0;
  }

  public Object[] toArray() {
    // The array is sized from the counter, which must match the chain's length.
    Object[] result = new Object[size];
    int i = 0;
    for (ListCell cell = first; cell != null; cell = cell.succ) {
      result[i++] = cell.info;
    }
    return result;
  }

  public Iterator iterator() {
    return Arrays.asList(toArray()).iterator();
  }
}
