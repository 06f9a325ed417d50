/*
 * Holds two objects as one value: tuples are equal and hash alike when both parts are equal, a
 * null part matching only null.
 */
package y.util;

/**
 * A pair of objects, equal to another pair with equal parts.
 */
public class Tuple {
  private final Object first;
  private final Object second;

  private Tuple(Object first, Object second) {
    this.first = first;
    this.second = second;
  }

  public static Tuple create(Object first, Object second) {
    return new Tuple(first, second);
  }

  public boolean equals(Object o) {
    if (!(o instanceof Tuple)) {
      return false;
    }
    Tuple t = (Tuple) o;
    return (first == null ? t.first == null : first.equals(t.first))
        && (second == null ? t.second == null : second.equals(t.second));
  }

  public int hashCode() {
    // Hashes as first times 31 plus second, null counting 0, so order matters: part hashes 1 and 2
    // give 33, swapped they give 63.
    return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
  }
}
