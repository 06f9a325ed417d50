package y.geom;

/**
 * An immutable point in the plane.
 */
public class YPoint implements Comparable {
  public static final YPoint ORIGIN = new YPoint();

  public final double x;
  public final double y;

  public YPoint() {
    this(0, 0);
  }

  public YPoint(double x, double y) {
    this.x = x;
    this.y = y;
  }

  /** The sum of both points as vectors. */
  public static YPoint add(YPoint p, YPoint q) {
    return new YPoint(p.x + q.x, p.y + q.y);
  }

  /** Orders by x, then by y; 0 when equal. */
  public int compareTo(Object o) {
    YPoint p = (YPoint) o;
    if (x != p.x) {
      return x < p.x ? -1 : 1;
    }
    if (y != p.y) {
      return y < p.y ? -1 : 1;
    }
    return 0;
  }

  public boolean equals(Object o) {
    return o instanceof YPoint && compareTo(o) == 0;
  }

  public int hashCode() {
    // adding 0.0 makes -0.0 hash like 0.0, which it equals
    long bits = Double.doubleToLongBits(x + 0.0) * 31 + Double.doubleToLongBits(y + 0.0);
    return (int) (bits ^ (bits >>> 32));
  }
}
