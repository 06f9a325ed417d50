/*
 * Tests GroupNodeRouterStage around OrthogonalEdgeRouter on one group node with two children and
 * two outside nodes, joined by five edges: outside to group, child to outside, and child to child.
 * A routed edge must run in axis-parallel segments from a point on its source's border to one on
 * its target's. The tests also expect the graph, the SELECTED_EDGES provider and the router's
 * sphere of action as they were, only selected edges rerouted when a sphere of action is set, a
 * border node in the core's first pass only with a positive crossing cost, and canLayout to ask
 * the core.
 */
package y.layout.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import y.base.Edge;
import y.base.EdgeMap;
import y.base.Node;
import y.base.NodeMap;
import y.base.YList;
import y.geom.YPoint;
import y.layout.LayoutGraph;
import y.layout.Layouter;
import y.layout.NodeLayout;
import y.layout.grouping.GroupingKeys;

public class GroupNodeRouterStageTest {
  LayoutGraph graph = new LayoutGraph();
  NodeMap groupMap = graph.createNodeMap();
  NodeMap idMap = graph.createNodeMap();
  NodeMap parentMap = graph.createNodeMap();
  Node group;
  Node inner1;
  Node inner2;
  Node left;
  Node right;
  Edge[] edges;

  /** A group at (100,100) of size 200x150 with two children, two nodes outside, five edges. */
  void buildGroupedGraph() {
    // The group spans x 100 to 300 and y 100 to 250; both children lie inside it.
    group = node(100, 100, 200, 150, null);
    groupMap.setBool(group, true);
    inner1 = node(130, 130, 30, 30, group);
    inner2 = node(230, 180, 30, 30, group);
    left = node(0, 400, 30, 30, null);
    right = node(450, 120, 30, 30, null);
    edges = new Edge[]{graph.createEdge(left, group), graph.createEdge(group, right),
                       graph.createEdge(left, inner1), graph.createEdge(inner2, right),
                       graph.createEdge(inner1, inner2)};
    graph.addDataProvider(GroupingKeys.GROUP_DPKEY, groupMap);
    graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, idMap);
    graph.addDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, parentMap);
  }

  Node node(double x, double y, double w, double h, Node parent) {
    Node n = graph.createNode();
    graph.setSize(n, w, h);
    graph.setLocation(n, x, y);
    // Each node is its own id, so the parent map holds the parent node directly; null means top
    // level.
    idMap.set(n, n);
    parentMap.set(n, parent);
    return n;
  }

  static boolean onBorder(NodeLayout l, YPoint p) {
    double e = 1e-6;
    boolean inX = p.x > l.getX() - e && p.x < l.getX() + l.getWidth() + e;
    boolean inY = p.y > l.getY() - e && p.y < l.getY() + l.getHeight() + e;
    boolean onX = Math.abs(p.x - l.getX()) < e || Math.abs(p.x - l.getX() - l.getWidth()) < e;
    boolean onY = Math.abs(p.y - l.getY()) < e || Math.abs(p.y - l.getY() - l.getHeight()) < e;
    // A point counts if it lies on a vertical side within the y range or on a horizontal side
    // within the x range: (300,175) is on the group's right side.
    return onX && inY || onY && inX;
  }

  void assertRouted(Edge e) {
    Object[] path = graph.getPathList(e).toArray();
    for (int i = 1; i < path.length; i++) {
      YPoint p = (YPoint) path[i - 1];
      YPoint q = (YPoint) path[i];
      // Every segment must be horizontal or vertical, within 1e-6.
      assertTrue(Math.abs(p.x - q.x) < 1e-6 || Math.abs(p.y - q.y) < 1e-6);
    }
    assertTrue(onBorder(graph.getNodeLayout(e.source()), (YPoint) path[0]));
    assertTrue(onBorder(graph.getNodeLayout(e.target()), (YPoint) path[path.length - 1]));
  }

  void setBend(Edge e, double x, double y) {
    YList bends = new YList();
    bends.add(new YPoint(x, y));
    graph.setPoints(e, bends);
  }

  /** Counts its calls and the nodes it sees first. */
  static class ProbingLayouter implements Layouter {
    int nodesAtFirstCall;
    int calls;
    boolean answer = true;

    public boolean canLayout(LayoutGraph graph) {
      return answer;
    }

    public void doLayout(LayoutGraph graph) {
      // The post-increment takes the node count on the first call only.
      if (calls++ == 0) {
        nodesAtFirstCall = graph.N();
      }
    }
  }

  @Test
  public void routesEdgesAtGroupNodes() {
    buildGroupedGraph();
    OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
    new GroupNodeRouterStage(router).doLayout(graph);

    // Five nodes and five edges: no helper nodes or edges remain, and each edge keeps its ends.
    assertEquals(5, graph.N());
    assertEquals(5, graph.E());
    Node[][] ends = {{left, group}, {group, right}, {left, inner1}, {inner2, right}, {inner1, inner2}};
    for (int i = 0; i < edges.length; i++) {
      assertSame(ends[i][0], edges[i].source());
      assertSame(ends[i][1], edges[i].target());
      assertRouted(edges[i]);
    }
    // The stage must not leave a selection provider behind nor change the router's setting.
    assertNull(graph.getDataProvider(Layouter.SELECTED_EDGES));
    assertEquals(0, router.getSphereOfAction());
  }

  @Test
  public void sphereOfActionLimitsTheRoutedEdges() {
    buildGroupedGraph();
    for (int i = 0; i < edges.length; i++) {
      // An edge that still has its bend at (-50,-50) afterwards was left alone.
      setBend(edges[i], -50, -50);
    }
    EdgeMap selectedEdges = graph.createEdgeMap();
    selectedEdges.setBool(edges[1], true);
    graph.addDataProvider(Layouter.SELECTED_EDGES, selectedEdges);
    OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
    // With value 2 and only edges[1] selected, the test expects edges[1] routed and the other
    // bends kept.
    router.setSphereOfAction((byte) 2);
    new GroupNodeRouterStage(router).doLayout(graph);
    assertRouted(edges[1]);
    assertEquals(new YPoint(-50, -50), graph.getEdgeLayout(edges[0]).getPoint(0));
    assertEquals(new YPoint(-50, -50), graph.getEdgeLayout(edges[4]).getPoint(0));
    // The caller's provider and the router's value 2 are back in place.
    assertSame(selectedEdges, graph.getDataProvider(Layouter.SELECTED_EDGES));
    assertEquals(2, router.getSphereOfAction());

    NodeMap selectedNodes = graph.createNodeMap();
    selectedNodes.setBool(inner1, true);
    graph.addDataProvider(Layouter.SELECTED_NODES, selectedNodes);
    // With value 4 and inner1 selected, the edges at inner1, edges[2] and edges[4], are routed
    // while edges[0] and edges[3] keep their bends.
    router.setSphereOfAction((byte) 4);
    new GroupNodeRouterStage(router).doLayout(graph);
    assertRouted(edges[2]);
    assertRouted(edges[4]);
    assertEquals(new YPoint(-50, -50), graph.getEdgeLayout(edges[0]).getPoint(0));
    assertEquals(new YPoint(-50, -50), graph.getEdgeLayout(edges[3]).getPoint(0));
  }

  @Test
  public void borderNodesOnlyWithPositiveCrossingCost() {
    buildGroupedGraph();
    ProbingLayouter probe = new ProbingLayouter();
    OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
    router.setCoreLayouter(probe);
    new GroupNodeRouterStage(router).doLayout(graph);
    // the first pass sees the four nodes besides the hidden group, and its border node
    assertEquals(5, probe.nodesAtFirstCall);
    assertEquals(5, graph.N());

    // Resetting the count makes the probe record the node count of the next run's first pass.
    probe.calls = 0;
    // With crossing cost 0 the first pass sees only the four nodes and no border node.
    router.setCrossingCost(0);
    new GroupNodeRouterStage(router).doLayout(graph);
    assertEquals(4, probe.nodesAtFirstCall);
  }

  @Test
  public void canLayoutAsksTheCoreAndRestoresIt() {
    buildGroupedGraph();
    ProbingLayouter probe = new ProbingLayouter();
    GroupNodeRouterStage stage = new GroupNodeRouterStage(probe);
    assertTrue(stage.canLayout(graph));
    probe.answer = false;
    assertFalse(stage.canLayout(graph));
    // canLayout leaves the core in place.
    assertSame(probe, stage.getCoreLayouter());

    OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
    stage.setCoreLayouter(router);
    assertTrue(stage.canLayout(graph));
    assertSame(router, stage.getCoreLayouter());
    assertEquals(5, graph.N());
  }

  @Test
  public void flatGraphGoesStraightToTheCore() {
    Node a = node(0, 0, 30, 30, null);
    graph.createEdge(a, node(100, 100, 30, 30, null));
    ProbingLayouter probe = new ProbingLayouter();
    OrthogonalEdgeRouter router = new OrthogonalEdgeRouter();
    router.setCoreLayouter(probe);
    new GroupNodeRouterStage(router).doLayout(graph);
    // A flat graph reaches the core once, with both nodes and no extra pass.
    assertEquals(1, probe.calls);
    assertEquals(2, probe.nodesAtFirstCall);
    assertRouted(a.edges().edge());
  }
}
