/*
 * Builds a small grouped graph, lays it out and shows it. main fills a Graph2D through a
 * HierarchyManager with plain nodes made by node, a group holding a and b, and a folder whose
 * inner graph holds an edge of its own. It copies the hierarchy into three node maps under the
 * grouping keys, then runs a group-aware layout around RowLayouter, followed by orthogonal
 * routing. The Swing part is built later on the event thread: a hierarchy tree beside a view of
 * the graph, and a module menu whose runs end in printEdgeGroups.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeCellRenderer;

import y.base.DataProvider;
import y.base.EdgeCursor;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.PortConstraintKeys;
import y.layout.grouping.GroupingKeys;
import y.layout.grouping.RecursiveGroupLayouter;
import y.layout.router.GroupNodeRouterStage;
import y.layout.router.OrthogonalEdgeRouter;
import y.module.YModule;
import y.module.YPackage;
import y.module.YPackageMenuListener;
import y.view.GenericNodeRealizer;
import y.view.Graph2D;
import y.view.Graph2DView;
import y.view.ShapeNodePainter;
import y.view.hierarchy.HierarchyManager;
import y.view.hierarchy.HierarchyTreeModel;

/**
 * Shows the library at work: a grouped graph laid out and routed, a view of it, a tree of its
 * hierarchy and a menu of modules.
 */
public class Example {
  /** The example's own core layouter: the visible nodes in a row. */
  static class RowLayouter implements Layouter {
    public boolean canLayout(LayoutGraph graph) {
      return true;
    }

    /**
     * Places the visible nodes left to right by their upper left corners, starting at x 40 and
     * leaving a gap of 60 after each node's width; index parity staggers them between y 60 and 90.
     * Three 60-wide nodes at indices 0, 1 and 2 get corners (40, 60), (160, 90) and (280, 60).
     */
    public void doLayout(LayoutGraph graph) {
      double x = 40;
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        graph.setLocation(nc.node(), x, 60 + 30 * (nc.node().index() % 2));
        x += graph.getNodeLayout(nc.node()).getWidth() + 60;
      }
    }
  }

  /**
   * Creates the node in the graph passed in, so it serves the folder's inner graph as well; one
   * painter instance fills both painter arguments, and every such node starts at 60 by 40.
   */
  static Node node(Graph2D graph, String label, byte shape, Color color) {
    Node node = graph.createNode();
    ShapeNodePainter painter = new ShapeNodePainter(shape);
    GenericNodeRealizer realizer = new GenericNodeRealizer(painter, painter);
    realizer.setSize(60, 40);
    realizer.setFillColor(color);
    graph.setRealizer(node, realizer);
    graph.setLabelText(node, label);
    return node;
  }

  public static void main(String[] args) {
    final Graph2D graph = new Graph2D();
    final HierarchyManager manager = new HierarchyManager(graph);
    Node start = node(graph, "start", ShapeNodePainter.ELLIPSE, Color.orange);
    Node group = manager.createGroupNode(graph);
    graph.setLabelText(group, "group");
    graph.getRealizer(group).setFillColor(new Color(220, 220, 240));
    Node a = node(graph, "a", ShapeNodePainter.HEXAGON, Color.yellow);
    Node b = node(graph, "b", ShapeNodePainter.DIAMOND, Color.cyan);
    manager.setParentNode(a, group);
    manager.setParentNode(b, group);
    Node end = node(graph, "end", ShapeNodePainter.ROUND_RECT, Color.pink);
    Node folder = manager.createFolderNode(graph);
    graph.setLabelText(folder, "folder");
    Graph2D inner = manager.getInnerGraph(folder);
    // Both end nodes and the edge live in the inner graph, so the loops below over graph do not
    // reach them.
    inner.createEdge(node(inner, "x", ShapeNodePainter.OCTAGON, Color.green), node(inner, "y", ShapeNodePainter.RECT_3D, Color.green));
    graph.createEdge(start, a);
    graph.createEdge(start, b);
    graph.createEdge(a, b);
    graph.createEdge(b, end);
    graph.createEdge(group, folder);

    // the grouping providers, set from the hierarchy
    NodeMap groupMap = graph.createNodeMap();
    NodeMap idMap = graph.createNodeMap();
    NodeMap parentMap = graph.createNodeMap();
    // Each node is its own id, so a parent id is the parent node itself, which Grouping resolves
    // through its id lookup; the maps are filled once and keep the hierarchy as it stood here.
    for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
      groupMap.setBool(nc.node(), manager.isGroupNode(nc.node()));
      idMap.set(nc.node(), nc.node());
      parentMap.set(nc.node(), manager.getParentNode(nc.node()));
    }
    graph.addDataProvider(GroupingKeys.GROUP_DPKEY, groupMap);
    graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, idMap);
    graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentMap);
    new RecursiveGroupLayouter(new RowLayouter()).doLayout(graph);
    // Routing runs second, on the node positions the first pass left.
    new GroupNodeRouterStage(new OrthogonalEdgeRouter()).doLayout(graph);

    // graph and manager are final so the anonymous classes can capture them.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        JTree tree = new JTree(new HierarchyTreeModel(manager));
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
          public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
              boolean expanded, boolean leaf, int row, boolean focus) {
            // A node is labelled from its own graph, so nodes of the folder's inner graph show
            // their labels; any other tree value shows graph.
            Object text = value instanceof Node ? ((Graph2D) ((Node) value).getGraph()).getLabelText((Node) value) : "graph";
            return super.getTreeCellRendererComponent(tree, text, selected, expanded, leaf, row, focus);
          }
        });
        YPackage modules = YPackage.createPackage("example-package.xml");
        JMenuBar menuBar = new JMenuBar();
        menuBar.add(modules.createMenu(new YPackageMenuListener() {
          public void moduleSelected(YModule module) {
            // Runs the module at once when it has no option handler, otherwise only when
            // showEditor returns true; edge groups print after each run.
            if (module.getOptionHandler() == null || module.getOptionHandler().showEditor()) {
              module.start(graph);
              printEdgeGroups(graph);
            }
          }
        }));
        JFrame frame = new JFrame("Graph library example");
        frame.setJMenuBar(menuBar);
        frame.getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(tree),
                                                  new Graph2DView(graph)), BorderLayout.CENTER);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
      }
    });
  }

  static void printEdgeGroups(Graph2D graph) {
    // Either group-id provider may be missing, and then its part of each printed line reads null.
    DataProvider sources = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUPID_KEY);
    DataProvider targets = graph.getDataProvider(PortConstraintKeys.TARGET_GROUPID_KEY);
    for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
      System.out.println(graph.getLabelText(ec.edge().source()) + " -> " + graph.getLabelText(ec.edge().target())
          + ": source group " + (sources != null ? sources.get(ec.edge()) : null)
          + ", target group " + (targets != null ? targets.get(ec.edge()) : null));
    }
  }
}
