/*
 * Paints a Graph2D on a white background in three passes: group nodes, then each edge as black
 * straight segments through its path points, then every other node, so nodes cover edges and edges
 * cover groups. When the graph has a HierarchyManager, nodes are first sorted by how many groups
 * enclose them; without one, all nodes are painted in the last pass.
 */
package y.view;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.JComponent;

import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeList;
import y.geom.YPoint;
import y.view.hierarchy.HierarchyManager;

/**
 * A component that shows a {@link Graph2D}: the group nodes, outer before inner, then the
 * edges as polylines, then the other nodes.
 */
public class Graph2DView extends JComponent {
  private final Graph2D graph;

  public Graph2DView(Graph2D graph) {
    this.graph = graph;
    graph.views.add(this);
    setPreferredSize(new Dimension(640, 480));
  }

  protected void paintComponent(Graphics g) {
    // Works on a copy so the color changes stay off the Graphics that Swing passes in; the copy is
    // disposed at the end.
    Graphics2D gfx = (Graphics2D) g.create();
    gfx.setColor(Color.white);
    gfx.fillRect(0, 0, getWidth(), getHeight());
    NodeList nodeList = new NodeList();
    nodeList.addAll(graph.nodes());
    Object[] nodes = nodeList.toArray();
    final HierarchyManager manager = HierarchyManager.getInstance(graph);
    if (manager != null) {
      // groups before the nodes inside them
      Arrays.sort(nodes, new Comparator() {
        public int compare(Object n1, Object n2) {
          // Depth 0 sorts before depth 1, so an outer group is painted first and its inner groups
          // over it; object sorting is stable, so equal depths keep graph order.
          return manager.getLocalGroupDepth((Node) n1) - manager.getLocalGroupDepth((Node) n2);
        }
      });
    }
    for (int i = 0; i < nodes.length; i++) {
      if (manager != null && manager.isGroupNode((Node) nodes[i])) {
        graph.getRealizer((Node) nodes[i]).paint(gfx);
      }
    }
    gfx.setColor(Color.black);
    for (EdgeCursor cursor = graph.edges(); cursor.ok(); cursor.next()) {
      Object[] path = graph.getPathList(cursor.edge()).toArray();
      for (int i = 1; i < path.length; i++) {
        YPoint p = (YPoint) path[i - 1];
        YPoint q = (YPoint) path[i];
        gfx.drawLine((int) p.x, (int) p.y, (int) q.x, (int) q.y);
      }
    }
    for (int i = 0; i < nodes.length; i++) {
      if (manager == null || !manager.isGroupNode((Node) nodes[i])) {
        graph.getRealizer((Node) nodes[i]).paint(gfx);
      }
    }
    gfx.dispose();
  }
}
