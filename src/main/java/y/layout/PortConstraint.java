package y.layout;

/**
 * Restricts the side of a node at which an edge may end.
 */
public class PortConstraint {
  public static final byte ANY_SIDE = 0;
  public static final byte NORTH = 1;
  public static final byte SOUTH = 2;
  public static final byte EAST = 4;
  public static final byte WEST = 8;

  private final boolean strong;

  private PortConstraint(boolean strong) {
    this.strong = strong;
  }

  /** A strong constraint also fixes the port's position; the side is not read here. */
  public static PortConstraint create(byte side, boolean strong) {
    return new PortConstraint(strong);
  }

  public boolean isStrong() {
    return strong;
  }
}
