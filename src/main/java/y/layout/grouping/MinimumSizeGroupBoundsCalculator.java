package y.layout.grouping;

import java.awt.geom.Rectangle2D;

import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.layout.LayoutGraph;
import y.layout.NodeLayout;

/**
 * Gives a group the smallest bounds around its children, grown by a fixed inset on each side.
 * A group without children keeps its bounds.
 */
public class MinimumSizeGroupBoundsCalculator implements GroupBoundsCalculator {
  static final double INSET = 10;

  public Rectangle2D calculateBounds(LayoutGraph graph, Node group, NodeList children) {
    if (children.isEmpty()) {
      return bounds(graph, group);
    }
    Rectangle2D result = null;
    for (NodeCursor cursor = children.nodes(); cursor.ok(); cursor.next()) {
      Rectangle2D child = bounds(graph, cursor.node());
      if (result == null) {
        result = child;
      } else {
        result.add(child);
      }
    }
    result.setRect(result.getX() - INSET, result.getY() - INSET,
                   result.getWidth() + 2 * INSET, result.getHeight() + 2 * INSET);
    return result;
  }

  private static Rectangle2D bounds(LayoutGraph graph, Node node) {
    NodeLayout layout = graph.getNodeLayout(node);
    return new Rectangle2D.Double(layout.getX(), layout.getY(), layout.getWidth(), layout.getHeight());
  }
}
