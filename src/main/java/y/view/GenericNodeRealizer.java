package y.view;

import java.awt.Graphics2D;

/**
 * A realizer that hands painting and hit testing to a painter and a contains test.
 */
public class GenericNodeRealizer extends NodeRealizer {
  /** Paints a node. */
  public interface Painter {
    void paint(NodeRealizer context, Graphics2D gfx);
  }

  /** Tells whether a point lies in a node. */
  public interface ContainsTest {
    boolean contains(NodeRealizer context, double x, double y);
  }

  private final Painter painter;
  private final ContainsTest containsTest;

  public GenericNodeRealizer(Painter painter, ContainsTest containsTest) {
    this.painter = painter;
    this.containsTest = containsTest;
  }

  public void paint(Graphics2D gfx) {
    painter.paint(this, gfx);
    paintText(gfx);
  }

  public boolean contains(double x, double y) {
    return containsTest.contains(this, x, y);
  }
}
