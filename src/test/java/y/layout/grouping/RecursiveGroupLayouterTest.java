/*
 * Tests RecursiveGroupLayouter on a LayoutGraph whose grouping comes from three node maps: a group
 * flag, an id, and the parent's id. A recording core, RowLayouter, places the nodes it is given in
 * a row and adds one bend per edge. The tests expect one core call per group level, each group
 * resized to enclose its children plus MinimumSizeGroupBoundsCalculator.INSET, inner arrangements
 * and bends moved intact, and the graph's nodes, edges and data providers as before. Further tests
 * cover a null core, a flat graph and the Grouping queries.
 */
package y.layout.grouping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeCursor;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeCursor;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YPoint;
import y.layout.EdgeLayout;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.NodeLayout;
import y.layout.PortConstraint;
import y.layout.PortConstraintKeys;

public class RecursiveGroupLayouterTest {
  /**
   * JUnit makes a new instance for each test, so every test starts with an empty graph and fresh
   * maps.
   */
  LayoutGraph graph = new LayoutGraph();
  NodeMap groupMap = graph.createNodeMap();
  NodeMap idMap = graph.createNodeMap();
  NodeMap parentMap = graph.createNodeMap();

  /** The caller's core: a row of nodes, one bend below each edge, ports at the centers. */
  static class RowLayouter implements Layouter {
    int calls;

    public boolean canLayout(LayoutGraph graph) {
      return true;
    }

    public void doLayout(LayoutGraph graph) {
      // The grouping provider must be gone while the core runs, so the core always sees a flat
      // graph.
      assertNull(graph.getDataProvider(GroupingKeys.GROUP_DPKEY));
      calls++;
      double x = 0;
      for (NodeCursor nc = graph.nodes(); nc.ok(); nc.next()) {
        graph.setLocation(nc.node(), x, 0);
        // Nodes go left to right with a gap of 50: with 30-wide nodes the second lands at x 80, as
        // the flat-graph test checks.
        x += graph.getNodeLayout(nc.node()).getWidth() + 50;
      }
      for (EdgeCursor ec = graph.edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        graph.setSourcePointRel(e, YPoint.ORIGIN);
        graph.setTargetPointRel(e, YPoint.ORIGIN);
        YList bends = new YList();
        bends.add(bendFor(graph, e));
        graph.setPoints(e, bends);
      }
    }
  }

  static YPoint bendFor(LayoutGraph graph, Edge e) {
    YPoint s = center(graph, e.source());
    YPoint t = center(graph, e.target());
    // Midpoint of the two centers, 40 below the source center: centers (15,15) and (95,15) give
    // (55,55).
    return new YPoint((s.x + t.x) / 2, s.y + 40);
  }

  static YPoint center(LayoutGraph graph, Node n) {
    NodeLayout l = graph.getNodeLayout(n);
    return new YPoint(l.getX() + l.getWidth() / 2, l.getY() + l.getHeight() / 2);
  }

  Node node(String id, Node parent, boolean group) {
    Node n = graph.createNode();
    idMap.set(n, id);
    // Stores the parent's id, not the parent node; top-level nodes get null.
    parentMap.set(n, parent != null ? idMap.get(parent) : null);
    groupMap.setBool(n, group);
    return n;
  }

  void registerGrouping() {
    graph.addDataProvider(GroupingKeys.GROUP_DPKEY, groupMap);
    graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, idMap);
    graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentMap);
  }

  void assertEnclosed(Node group, Node[] children) {
    Rectangle2D expected = null;
    for (int i = 0; i < children.length; i++) {
      NodeLayout l = graph.getNodeLayout(children[i]);
      Rectangle2D r = new Rectangle2D.Double(l.getX(), l.getY(), l.getWidth(), l.getHeight());
      if (expected == null) {
        expected = r;
      } else {
        expected.add(r);
      }
    }
    // A group must equal the union of its children's bounds grown by the inset on every side.
    double inset = MinimumSizeGroupBoundsCalculator.INSET;
    NodeLayout gl = graph.getNodeLayout(group);
    assertEquals(expected.getX() - inset, gl.getX(), 1e-9);
    assertEquals(expected.getY() - inset, gl.getY(), 1e-9);
    assertEquals(expected.getWidth() + 2 * inset, gl.getWidth(), 1e-9);
    assertEquals(expected.getHeight() + 2 * inset, gl.getHeight(), 1e-9);
  }

  @Test
  public void laysOutNestedGroupsBottomUp() {
    Node a = node("a", null, false);
    Node g = node("G", null, true);
    Node b = node("b", g, false);
    Node c = node("c", g, false);
    Node h = node("H", g, true);
    Node d = node("d", h, false);
    Node e = node("e", h, false);
    Edge bc = graph.createEdge(b, c);
    Edge de = graph.createEdge(d, e);
    Edge ad = graph.createEdge(a, d);
    Edge ch = graph.createEdge(c, h);
    registerGrouping();
    graph.setSourcePointRel(bc, new YPoint(5, 3));
    EdgeMap pcMap = graph.createEdgeMap();
    pcMap.set(bc, PortConstraint.create(PortConstraint.EAST, true));
    graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_KEY, pcMap);

    RowLayouter core = new RowLayouter();
    new RecursiveGroupLayouter(core).doLayout(graph);

    // One call for H's contents, one for G's, one for the top level.
    assertEquals(3, core.calls);
    assertEnclosed(h, new Node[]{d, e});
    assertEnclosed(g, new Node[]{b, c, h});
    // the inner levels kept their arrangement while outer levels moved them
    assertEquals(graph.getNodeLayout(d).getX() + 80, graph.getNodeLayout(e).getX(), 1e-9);
    assertEquals(graph.getNodeLayout(b).getY(), graph.getNodeLayout(h).getY(), 1e-9);
    // Recomputing the bend from the final centers matches the stored bend, so bends moved with
    // their nodes.
    assertEquals(bendFor(graph, de), graph.getEdgeLayout(de).getPoint(0));
    assertEquals(bendFor(graph, bc), graph.getEdgeLayout(bc).getPoint(0));
    // bc has a strong EAST source constraint, so its offset (5,3) must survive although
    // RowLayouter sets every source offset to the origin.
    assertEquals(new YPoint(5, 3), graph.getSourcePointRel(bc));

    // No helper nodes or edges remain, and each edge keeps its original ends.
    assertEquals(7, graph.N());
    assertEquals(4, graph.E());
    Edge[] edges = {bc, de, ad, ch};
    Node[][] ends = {{b, c}, {d, e}, {a, d}, {c, h}};
    for (int i = 0; i < edges.length; i++) {
      assertSame(ends[i][0], edges[i].source());
      assertSame(ends[i][1], edges[i].target());
      assertTrue(graph.contains(edges[i]));
    }
    assertSame(groupMap, graph.getDataProvider(GroupingKeys.GROUP_DPKEY));
    assertSame(idMap, graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY));
    assertSame(parentMap, graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY));
  }

  @Test
  public void nullCoreOnlyRecalculatesGroupBounds() {
    Node g = node("G", null, true);
    Node b = node("b", g, false);
    Node empty = node("E", g, true);
    registerGrouping();
    graph.setLocation(b, 100, 200);
    graph.setLocation(empty, 300, 50);
    // Without a core, nodes keep their places; the empty group E keeps its x and its width of 30,
    // and only G is resized around b and E.
    new RecursiveGroupLayouter().doLayout(graph);
    assertEquals(100, graph.getNodeLayout(b).getX(), 0);
    assertEquals(200, graph.getNodeLayout(b).getY(), 0);
    assertEquals(300, graph.getNodeLayout(empty).getX(), 0);
    assertEquals(30, graph.getNodeLayout(empty).getWidth(), 0);
    assertEnclosed(g, new Node[]{b, empty});
  }

  @Test
  public void flatGraphGoesStraightToTheCore() {
    Node a = graph.createNode();
    Node b = graph.createNode();
    graph.createEdge(a, b);
    RowLayouter core = new RowLayouter();
    new RecursiveGroupLayouter(core).doLayout(graph);
    // Without grouping providers the layouter calls the core once on the whole graph.
    assertEquals(1, core.calls);
    assertEquals(80, graph.getNodeLayout(b).getX(), 0);
  }

  @Test
  public void groupingReadsTheHierarchy() {
    Node a = node("a", null, false);
    Node g = node("G", null, true);
    Node b = node("b", g, false);
    Node h = node("H", g, true);
    Node d = node("d", h, false);
    Edge ad = graph.createEdge(a, d);
    Edge da = graph.createEdge(d, a);
    Edge bh = graph.createEdge(b, h);
    graph.createEdge(b, g);
    // Before the providers are registered the graph counts as flat.
    assertTrue(Grouping.isFlat(graph));
    registerGrouping();
    assertTrue(Grouping.isGrouped(graph));
    assertTrue(!Grouping.isFlat(graph));

    Grouping grouping = new Grouping(graph);
    // a is hidden after the Grouping is built; the queries below still list a and its edges.
    graph.hide(a);
    assertSame(grouping.getRoot(), grouping.getParent(g));
    assertSame(g, grouping.getParent(h));
    assertNull(grouping.getParent(grouping.getRoot()));
    assertTrue(grouping.isGroupNode(h) && !grouping.isGroupNode(d));
    // The root's children a and G come first, then G's children b and H, then d.
    assertEquals(Arrays.asList(new Object[]{a, g, b, h, d}),
                 new ArrayList(grouping.getDescendants(grouping.getRoot())));
    // The representative is the ancestor of d, or d itself, that is a direct child of the given
    // group; a lies outside G, so it has none there.
    assertSame(g, grouping.getRepresentative(d, grouping.getRoot()));
    assertSame(h, grouping.getRepresentative(d, g));
    assertSame(d, grouping.getRepresentative(d, h));
    assertNull(grouping.getRepresentative(a, g));
    // hidden edges and edges at the group itself count, edges inside do not
    assertEquals(Arrays.asList(new Object[]{ad, bh}), new ArrayList(grouping.getEdgesGoingIn(h)));
    // Only da runs from inside G to a node outside it.
    assertEquals(Arrays.asList(new Object[]{da}), new ArrayList(grouping.getEdgesGoingOut(g)));
  }
}
