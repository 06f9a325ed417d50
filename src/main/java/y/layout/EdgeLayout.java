package y.layout;

import java.util.ArrayList;

import y.geom.YPoint;

/**
 * The bends of an edge and its port offsets from the centers of its nodes.
 */
public class EdgeLayout {
  final ArrayList points = new ArrayList();
  YPoint sourcePoint = YPoint.ORIGIN;
  YPoint targetPoint = YPoint.ORIGIN;

  EdgeLayout() {
  }

  /** The number of bends. */
  public int pointCount() {
    return points.size();
  }

  public YPoint getPoint(int index) {
    return (YPoint) points.get(index);
  }

  public void setPoint(int index, double x, double y) {
    points.set(index, new YPoint(x, y));
  }
}
