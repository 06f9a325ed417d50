package y.layout.router;

import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.YList;
import y.geom.YPoint;
import y.layout.AbstractLayoutStage;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.NodeLayout;

/**
 * Stand-in for a full orthogonal edge router, just big enough for the stages that use it.
 * After running its own core layouter, if any, it gives each edge of its sphere of action
 * that is not a self-loop the cheapest of the straight path (when the node centers are
 * aligned) and the two one-bend paths between the centers of its nodes. The cost of a path is
 * its length, plus the crossing cost for each crossing with the other edges' segments, plus a
 * large penalty for each other node box, grown by the minimum distance, that it passes through.
 * The ends of the path are put where it leaves and enters the boxes of its nodes.
 * Sphere of action: 0 all edges, 2 the edges that {@link Layouter#SELECTED_EDGES} marks,
 * 4 the edges at nodes that {@link Layouter#SELECTED_NODES} marks.
 */
public class OrthogonalEdgeRouter extends AbstractLayoutStage {
  private static final double NODE_PENALTY = 100000;

  private double crossingCost = 1;
  private double minimumDistance = 10;
  private byte sphereOfAction;

  public boolean canLayout(LayoutGraph graph) {
    return true;
  }

  public void doLayout(LayoutGraph graph) {
    if (getCoreLayouter() != null) {
      getCoreLayouter().doLayout(graph);
    }
    DataProvider edgeSelection = graph.getDataProvider(Layouter.SELECTED_EDGES);
    DataProvider nodeSelection = graph.getDataProvider(Layouter.SELECTED_NODES);
    for (EdgeCursor cursor = graph.edges(); cursor.ok(); cursor.next()) {
      Edge edge = cursor.edge();
      boolean inSphere = sphereOfAction == 2 ? edgeSelection != null && edgeSelection.getBool(edge)
          : sphereOfAction != 4 || nodeSelection != null
            && (nodeSelection.getBool(edge.source()) || nodeSelection.getBool(edge.target()));
      if (inSphere && !edge.isSelfLoop()) {
        route(graph, edge);
      }
    }
  }

  private void route(LayoutGraph graph, Edge edge) {
    Rectangle2D sourceBox = getBox(graph, edge.source(), 0);
    Rectangle2D targetBox = getBox(graph, edge.target(), 0);
    YPoint s = new YPoint(sourceBox.getCenterX(), sourceBox.getCenterY());
    YPoint t = new YPoint(targetBox.getCenterX(), targetBox.getCenterY());
    YPoint[][] candidates = s.x == t.x || s.y == t.y ? new YPoint[][]{{s, t}}
        : new YPoint[][]{{s, new YPoint(t.x, s.y), t}, {s, new YPoint(s.x, t.y), t}};
    YPoint[] best = null;
    double bestCost = Double.POSITIVE_INFINITY;
    for (int i = 0; i < candidates.length; i++) {
      double cost = getCost(graph, edge, candidates[i]);
      if (cost < bestCost) {
        bestCost = cost;
        best = candidates[i];
      }
    }
    // bends inside the node boxes are dropped
    int first = 0;
    while (first < best.length - 2 && sourceBox.contains(best[first + 1].x, best[first + 1].y)) {
      first++;
    }
    int last = best.length - 1;
    while (last > first + 1 && targetBox.contains(best[last - 1].x, best[last - 1].y)) {
      last--;
    }
    YList path = new YList();
    path.add(getBorderPoint(sourceBox, best[first], best[first + 1]));
    for (int i = first + 1; i < last; i++) {
      path.add(best[i]);
    }
    path.add(getBorderPoint(targetBox, best[last], best[last - 1]));
    graph.setPath(edge, path);
  }

  /** Where the axis-parallel segment from inside, inside the box, towards toward leaves it. */
  private static YPoint getBorderPoint(Rectangle2D box, YPoint inside, YPoint toward) {
    if (inside.x == toward.x) {
      return new YPoint(inside.x, toward.y > inside.y ? box.getMaxY() : box.getMinY());
    }
    return new YPoint(toward.x > inside.x ? box.getMaxX() : box.getMinX(), inside.y);
  }

  private double getCost(LayoutGraph graph, Edge edge, YPoint[] path) {
    double cost = 0;
    for (int i = 1; i < path.length; i++) {
      cost += Math.abs(path[i].x - path[i - 1].x) + Math.abs(path[i].y - path[i - 1].y);
    }
    Node s = edge.source();
    Node t = edge.target();
    for (EdgeCursor cursor = graph.edges(); cursor.ok(); cursor.next()) {
      Edge other = cursor.edge();
      if (other.source() != s && other.source() != t && other.target() != s && other.target() != t) {
        Object[] otherPath = graph.getPathList(other).toArray();
        for (int j = 1; j < otherPath.length; j++) {
          YPoint p = (YPoint) otherPath[j - 1];
          YPoint q = (YPoint) otherPath[j];
          for (int i = 1; i < path.length; i++) {
            if (Line2D.linesIntersect(p.x, p.y, q.x, q.y, path[i - 1].x, path[i - 1].y, path[i].x, path[i].y)) {
              cost += crossingCost;
            }
          }
        }
      }
    }
    for (NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next()) {
      if (cursor.node() != s && cursor.node() != t) {
        Rectangle2D box = getBox(graph, cursor.node(), minimumDistance);
        for (int i = 1; i < path.length; i++) {
          if (box.intersectsLine(path[i - 1].x, path[i - 1].y, path[i].x, path[i].y)) {
            cost += NODE_PENALTY;
            break;
          }
        }
      }
    }
    return cost;
  }

  private static Rectangle2D getBox(LayoutGraph graph, Node node, double grow) {
    NodeLayout layout = graph.getNodeLayout(node);
    return new Rectangle2D.Double(layout.getX() - grow, layout.getY() - grow,
                                  layout.getWidth() + 2 * grow, layout.getHeight() + 2 * grow);
  }

  public double getCrossingCost() {
    return crossingCost;
  }

  /** A cost of 0 ignores crossings. */
  public void setCrossingCost(double crossingCost) {
    this.crossingCost = crossingCost;
  }

  /** The distance that paths keep from other nodes. */
  public double getMinimumDistance() {
    return minimumDistance;
  }

  public byte getSphereOfAction() {
    return sphereOfAction;
  }

  /** 0 routes all edges, 2 the selected edges, 4 the edges at selected nodes. */
  public void setSphereOfAction(byte sphereOfAction) {
    this.sphereOfAction = sphereOfAction;
  }
}
