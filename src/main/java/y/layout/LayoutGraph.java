package y.layout;

import java.util.HashMap;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.ListCell;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeList;
import y.base.YList;
import y.geom.YPoint;

/**
 * A graph with a layout for each node and edge. Layouts persist while elements are hidden.
 */
public class LayoutGraph extends Graph {
  private final HashMap nodeLayouts = new HashMap();
  private final HashMap edgeLayouts = new HashMap();

  public NodeLayout getNodeLayout(Node node) {
    NodeLayout layout = (NodeLayout) nodeLayouts.get(node);
    if (layout == null) {
      layout = new NodeLayout();
      nodeLayouts.put(node, layout);
    }
    return layout;
  }

  /** Same as {@link #getNodeLayout(Node)}. */
  public NodeLayout getLayout(Node node) {
    return getNodeLayout(node);
  }

  /** Replaces the layout of the node. */
  protected void setNodeLayout(Node node, NodeLayout layout) {
    nodeLayouts.put(node, layout);
  }

  /** Moves the nodes and the edges among them, with their layouts, into the target graph. */
  public void moveSubGraph(NodeList subGraph, Graph target) {
    super.moveSubGraph(subGraph, target);
    if (target instanceof LayoutGraph) {
      LayoutGraph layoutTarget = (LayoutGraph) target;
      for (NodeCursor nc = subGraph.nodes(); nc.ok(); nc.next()) {
        layoutTarget.nodeLayouts.put(nc.node(), nodeLayouts.remove(nc.node()));
        for (EdgeCursor ec = nc.node().outEdges(); ec.ok(); ec.next()) {
          layoutTarget.edgeLayouts.put(ec.edge(), edgeLayouts.remove(ec.edge()));
        }
      }
    }
  }

  public EdgeLayout getEdgeLayout(Edge edge) {
    EdgeLayout layout = (EdgeLayout) edgeLayouts.get(edge);
    if (layout == null) {
      layout = new EdgeLayout();
      edgeLayouts.put(edge, layout);
    }
    return layout;
  }

  public void setSize(Node node, double width, double height) {
    getNodeLayout(node).setSize(width, height);
  }

  /** Sets the upper left corner of the node. */
  public void setLocation(Node node, double x, double y) {
    getNodeLayout(node).setLocation(x, y);
  }

  public void setCenter(Node node, double x, double y) {
    NodeLayout layout = getNodeLayout(node);
    layout.setLocation(x - layout.getWidth() / 2, y - layout.getHeight() / 2);
  }

  public void setCenter(Node node, YPoint center) {
    setCenter(node, center.x, center.y);
  }

  private YPoint getCenter(Node node) {
    NodeLayout layout = getNodeLayout(node);
    return new YPoint(layout.getX() + layout.getWidth() / 2, layout.getY() + layout.getHeight() / 2);
  }

  /** The source port as an offset from the source node's center. */
  public YPoint getSourcePointRel(Edge edge) {
    return getEdgeLayout(edge).sourcePoint;
  }

  public void setSourcePointRel(Edge edge, YPoint point) {
    getEdgeLayout(edge).sourcePoint = point;
  }

  /** The target port as an offset from the target node's center. */
  public YPoint getTargetPointRel(Edge edge) {
    return getEdgeLayout(edge).targetPoint;
  }

  public void setTargetPointRel(Edge edge, YPoint point) {
    getEdgeLayout(edge).targetPoint = point;
  }

  public YPoint getSourcePointAbs(Edge edge) {
    return YPoint.add(getCenter(edge.source()), getSourcePointRel(edge));
  }

  public void setSourcePointAbs(Edge edge, YPoint point) {
    YPoint center = getCenter(edge.source());
    setSourcePointRel(edge, new YPoint(point.x - center.x, point.y - center.y));
  }

  public YPoint getTargetPointAbs(Edge edge) {
    return YPoint.add(getCenter(edge.target()), getTargetPointRel(edge));
  }

  public void setTargetPointAbs(Edge edge, YPoint point) {
    YPoint center = getCenter(edge.target());
    setTargetPointRel(edge, new YPoint(point.x - center.x, point.y - center.y));
  }

  /** Sets the bends of the edge. */
  public void setPoints(Edge edge, YList points) {
    EdgeLayout layout = getEdgeLayout(edge);
    layout.points.clear();
    layout.points.addAll(points);
  }

  /** The source port, the bends and the target port, in absolute coordinates. */
  public YList getPathList(Edge edge) {
    YList path = new YList();
    path.add(getSourcePointAbs(edge));
    path.addAll(getEdgeLayout(edge).points);
    path.add(getTargetPointAbs(edge));
    return path;
  }

  /** Sets the ports and bends from a path as {@link #getPathList(Edge)} gives it. */
  public void setPath(Edge edge, YList path) {
    setSourcePointAbs(edge, (YPoint) path.first());
    setTargetPointAbs(edge, (YPoint) path.last());
    EdgeLayout layout = getEdgeLayout(edge);
    layout.points.clear();
    for (ListCell cell = path.firstCell().succ(); cell != path.lastCell(); cell = cell.succ()) {
      layout.points.add(cell.getInfo());
    }
  }
}
