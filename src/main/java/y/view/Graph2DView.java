package y.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

import y.base.EdgeCursor;
import y.base.NodeCursor;
import y.geom.YPoint;

/**
 * A component that shows a {@link Graph2D}: the edges as polylines, then the nodes.
 */
public class Graph2DView extends JComponent {
  private final Graph2D graph;

  public Graph2DView(Graph2D graph) {
    this.graph = graph;
    graph.views.add(this);
    setPreferredSize(new Dimension(640, 480));
  }

  protected void paintComponent(Graphics g) {
    Graphics2D gfx = (Graphics2D) g.create();
    gfx.setColor(Color.white);
    gfx.fillRect(0, 0, getWidth(), getHeight());
    gfx.setColor(Color.black);
    for (EdgeCursor cursor = graph.edges(); cursor.ok(); cursor.next()) {
      Object[] path = graph.getPathList(cursor.edge()).toArray();
      for (int i = 1; i < path.length; i++) {
        YPoint p = (YPoint) path[i - 1];
        YPoint q = (YPoint) path[i];
        gfx.drawLine((int) p.x, (int) p.y, (int) q.x, (int) q.y);
      }
    }
    for (NodeCursor cursor = graph.nodes(); cursor.ok(); cursor.next()) {
      graph.getRealizer(cursor.node()).paint(gfx);
    }
    gfx.dispose();
  }
}
